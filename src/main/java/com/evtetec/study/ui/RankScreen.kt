/*
 * Rank: RankScreenItemContent's tabs write the scope and period states; this screen watches both,
 * reloads the board through loadLeaderboard while loading is on, and lists the rows under
 * RankScopeLabel, the user's own row marked.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.evtetec.study.data.Leaderboard
import com.evtetec.study.data.StudyApi
import com.evtetec.study.ui.theme.StudyColors

@Composable
internal fun RankScreen(api: StudyApi, onToast: (String) -> Unit, onBack: () -> Unit) {
    // The defaults are a district scope and a week period. These keys go as states to
    // loadLeaderboard and to the tabs, which change them.
    val scopeKey = remember { mutableStateOf("district") }
    val period = remember { mutableStateOf("week") }
    val loading = remember { mutableStateOf(false) }
    val board = remember { mutableStateOf<Leaderboard?>(null) }
    // A change to either key restarts the effect, which cancels any load still running. A failed
    // load leaves the board null.
    LaunchedEffect(scopeKey.value, period.value) {
        loading.value = true
        board.value = loadOrReport(onToast) { loadLeaderboard(api, scopeKey, period) }
        loading.value = false
    }
    // Rows are hidden while loading, so the previous tab's rows are not shown under the new tab.
    val rows = if (loading.value) emptyList() else board.value?.rows.orEmpty()

    LazyColumn(Modifier.padding(horizontal = 16.dp)) {
        item {
            // The tabs receive the loading and board states as well as the keys they write.
            RankScreenItemContent(scopeKey, period, loading, board)
            RankScopeLabel(board, period)
        }
        items(rows.size) { index ->
            val row = rows[index]
            // Only the user's own row gets the soft blue background.
            Row(
                Modifier.fillMaxWidth().padding(vertical = 3.dp).clip(RoundedCornerShape(12.dp))
                    .background(if (row.isMe) StudyColors.blueSoft else Color.White).padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("${row.rank}", style = MaterialTheme.typography.labelLarge, modifier = Modifier.width(28.dp))
                Avatar(row.nickname, 30)
                Spacer(Modifier.width(8.dp))
                // Two lines: the nickname, marked for the user's own row, then city and district.
                Text(
                    "${row.nickname}${if (row.isMe) " · 我" else ""}\n${row.cityName} ${row.districtName}",
                    style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f),
                )
                Text("${row.points} 分", style = MaterialTheme.typography.labelMedium, color = StudyColors.blue)
            }
        }
        item {
            Spacer(Modifier.height(12.dp))
            // Goes home rather than back, but with the app's routing both lead to home.
            SoftButton("返回首页", Modifier.fillMaxWidth(), onBack)
            Spacer(Modifier.height(40.dp))
        }
    }
}
