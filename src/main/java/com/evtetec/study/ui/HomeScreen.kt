/*
 * Home: loads bootstrap, the profile bundle and the district week leaderboard preview each time it
 * opens, then draws them with HomeScreenItem and HomeSubjectsItem, the home summary and the recent
 * practice. A subject card opens practice, the word-bank arrow the word list.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evtetec.study.data.Bootstrap
import com.evtetec.study.data.Leaderboard
import com.evtetec.study.data.ProfileBundle
import com.evtetec.study.data.StudyPrefs
import com.evtetec.study.ui.theme.StudyColors

/**
 * The effect is keyed on Unit, so the three loads run each time home enters the composition. That
 * happens on every return to Route.Home, because other routes remove this screen.
 */
@Composable
internal fun HomeScreen(
    server: MutableState<String>,
    prefs: StudyPrefs,
    bootstrap: MutableState<Bootstrap?>,
    bundle: MutableState<ProfileBundle?>,
    onToast: (String) -> Unit,
    onPractice: (String, String) -> Unit,
    onWords: () -> Unit,
    onRank: () -> Unit,
    onProfile: () -> Unit,
) {
    val preview = remember { mutableStateOf<Leaderboard?>(null) }
    LaunchedEffect(Unit) {
        // The loads run one after another. A failure toasts and yields null, which does not stop
        // the next load. The elvis fallback keeps the earlier bootstrap or bundle, so a failed
        // refresh leaves the screen as it was.
        bootstrap.value = loadOrReport(onToast) { fetchBootstrap(server, prefs) } ?: bootstrap.value
        bundle.value = loadOrReport(onToast) { fetchProfileBundle(server, prefs) } ?: bundle.value
        // Has no fallback: a failed load leaves the preview null.
        preview.value = loadOrReport(onToast) { fetchLeaderboard(server, prefs) }
    }
    // When the bundle or its home part is null, the summary card and recent list are left out
    // entirely.
    val home = bundle.value?.home

    LazyColumn(Modifier.padding(horizontal = 16.dp)) {
        item {
            Spacer(Modifier.statusBarsPadding())
            BrandRow {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    TagChip("向上榜", false, onRank)
                    TagChip("我的", false, onProfile)
                }
            }
            Spacer(Modifier.height(12.dp))
            HomeScreenItem(bundle.value?.profile, preview.value, bootstrap.value, onWords)
        }
        // HomeSubjectsItem returns something callable, which is invoked here with this item's
        // scope. Subjects default to an empty list until bootstrap loads.
        item { HomeSubjectsItem(bootstrap.value?.subjects.orEmpty(), onPractice)(this) }
        if (home != null) {
            item {
                StudyCard {
                    // For example, todayPoints 30 and dailyGoal 50 render as today 30 / 50 points.
                    Text("今日 ${home.todayPoints} / ${home.dailyGoal} 分", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "本周 ${home.weekPoints} 分 · 累计 ${home.totalPoints} 分 · 连续 ${home.streak} 天 · " +
                            "${home.sessionCount} 次练习 · 正确率 ${home.accuracy}%",
                        style = MaterialTheme.typography.labelSmall, color = StudyColors.muted,
                    )
                    // The district rank line appears only when the server sent a districtRank.
                    home.districtRank?.let { rank ->
                        Text("区内第 ${rank.rank} / ${home.districtTotal} 名", style = MaterialTheme.typography.labelMedium, color = StudyColors.blue)
                    }
                }
                Spacer(Modifier.height(12.dp))
                // The header is skipped for an empty list. In that case items(0) below adds no
                // rows.
                if (home.recent.isNotEmpty()) Text("最近练习", style = MaterialTheme.typography.titleMedium)
            }
            items(home.recent.size) { index ->
                val session = home.recent[index]
                Row(Modifier.padding(vertical = 6.dp)) {
                    Text("${session.subject} · ${session.mode}", style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f))
                    Text("${session.correct} / ${session.total} 题 · +${session.pointsEarned} 分", style = MaterialTheme.typography.labelMedium, color = StudyColors.blue)
                }
            }
        }
        // Bottom space, so the last row can scroll clear of the screen edge.
        item { Spacer(Modifier.height(40.dp)) }
    }
}
