/*
 * Shows a small caption that names the leaderboard's scope and period, and updates when either
 * state changes.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evtetec.study.data.Leaderboard
import com.evtetec.study.ui.theme.StudyColors

@Composable
internal fun RankScopeLabel(
    board: MutableState<Leaderboard?>,
    period: MutableState<String>
) {
        // The scope falls back to "全区" while board or its scopeLabel is null. Only period "week"
        // picks "本周", and any other value gives "总榜". For example, a null board with period "week"
        // yields "全区 · 本周".
        val label = "${board.value?.scopeLabel ?: "全区"} · ${if (period.value == "week") "本周" else "总榜"}"
                        Text(
                            text = label,
                            color = StudyColors.mintDeep,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(horizontal = 9.dp, vertical = 5.dp)
                        )
}
