/*
 * Renders a compact weekly leaderboard preview: a header with the profile's district name and
 * participant count, then at most three ranked rows or an empty-state hint. The class takes a
 * nullable Leaderboard and a Profile at construction and draws them through an invoke operator, so
 * an instance is called like a composable inside a composition. A null preview behaves like an
 * empty one: the count reads 0 and the hint replaces the rows.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evtetec.study.data.Leaderboard
import com.evtetec.study.data.Profile
import com.evtetec.study.ui.theme.StudyColors

internal class HomeScreenContent(
    private val preview: Leaderboard?,
    private val profile: Profile,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The 1f weight makes the district label fill the spare width, which pushes the
                // participant count to the row's right edge.
                Text(
                    "${profile.districtName} · 本周",
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.weight(1f),
                )
                Text("${preview?.total ?: 0} 人参与", style = MaterialTheme.typography.labelSmall, color = StudyColors.muted)
            }
            Spacer(Modifier.height(5.dp))
            // take(3) keeps list order without sorting, so for a ten-row board the first three
            // entries show, whatever their rank values.
            val rows = preview?.rows?.take(3) ?: emptyList()
            if (rows.isEmpty()) {
                Text(
                    "完成一组练习就能上榜。",
                    style = MaterialTheme.typography.bodySmall,
                    color = StudyColors.muted,
                    modifier = Modifier.padding(vertical = 12.dp),
                )
            } else {
                rows.forEach { row ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The fixed 20dp rank column keeps avatars and names lined up across rows
                        // when rank numbers differ in width.
                        Text("${row.rank}", style = MaterialTheme.typography.labelMedium, color = StudyColors.muted, modifier = Modifier.width(20.dp))
                        Avatar(row.nickname, 26)
                        Spacer(Modifier.width(8.dp))
                        // The weighted name text takes the leftover width, keeping every points
                        // label right-aligned; the current user's row gets an extra suffix.
                        Text("${row.nickname}${if (row.isMe) " · 我" else ""}", style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f))
                        Text("${row.points} 分", style = MaterialTheme.typography.labelMedium, color = StudyColors.blue)
                    }
                }
            }
        }
    }
}
