/*
 * Renders the header item of a ranking list inside a lazy list. It shows a title and subtitle, a
 * row of four scope tabs and two period tabs, then either a spinner or a summary row with the
 * user's rank and the participant count. All four parameters are state objects held by the caller.
 * The tabs write scopeKeyState and periodState directly, while loadingState and boardState are
 * only read here, so the caller must watch the scope and period states to reload the board and
 * toggle loading.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evtetec.study.data.Leaderboard
import com.evtetec.study.ui.theme.StudyColors

// Header item of the rank screen: title, scope and period tabs, then a spinner or the summary row.
@Composable
internal fun LazyItemScope.RankScreenItemContent(
    scopeKeyState: MutableState<String>,
    periodState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    boardState: MutableState<Leaderboard?>
) {
    // Delegating with var lets the click handlers assign straight into the caller's state. Loading
    // and board are declared val because this item only reads them.
    var scopeKey by scopeKeyState
    var period by periodState
    val loading by loadingState
    val board by boardState

    // statusBarsPadding on an empty Spacer pushes the title below the system status bar, since
    // this is the first content drawn.
    Spacer(Modifier.statusBarsPadding())
    Text("向上榜", style = MaterialTheme.typography.headlineLarge)
    Text("和同区、同市、同省、全国的同学一起，把积分变成台阶。", color = StudyColors.muted, style = MaterialTheme.typography.bodySmall)
    Spacer(Modifier.height(12.dp))

    // Scope Tabs
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(13.dp)).background(StudyColors.soft).padding(4.dp),
        horizontalArrangement = Arrangement.Start
    ) {
        // Each pair is (key written to scopeKey, tab label). If scopeKey holds a value not in this
        // list, no tab appears selected.
        listOf("district" to "全区", "city" to "全市", "province" to "全省", "national" to "全国").forEach { (k, t) ->
            val sel = scopeKey == k
            // weight(1f) gives each of the four tabs an equal share of the row. clip comes before
            // background so the white selection fill gets rounded corners. clickable comes before
            // padding, so the padded area is tappable too.
            Text(
                t,
                modifier = Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(if (sel) Color.White else Color.Transparent).clickable { scopeKey = k }.padding(vertical = 8.dp),
                color = if (sel) StudyColors.ink else StudyColors.muted,
                style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.Center
            )
        }
    }
    Spacer(Modifier.height(8.dp))

    // Period Tabs
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // Uses the same pattern as the scope tabs, with keys "week" and "all". Selection is shown
        // only by text colour, with no background.
        listOf("week" to "本周榜", "all" to "总积分榜").forEach { (k, t) ->
            Text(
                t,
                modifier = Modifier.clickable { period = k }.padding(vertical = 4.dp),
                color = if (period == k) StudyColors.ink else StudyColors.muted,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
    Spacer(Modifier.height(8.dp))

    // While loading, the spinner replaces the summary row entirely, so a rank from the previous
    // board is not displayed.
    if (loading) {
        Box(Modifier.fillMaxWidth().padding(40.dp), Alignment.Center) {
            CircularProgressIndicator(color = StudyColors.blue)
        }
    } else {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = RoundedCornerShape(50), color = StudyColors.green) {
                Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("★", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Black)
                    Spacer(Modifier.width(4.dp))
                    // Any period value other than "week" falls through to the total-score label.
                    Text(if(period=="week") "本周" else "总分", color = Color.White, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black)
                    Spacer(Modifier.width(4.dp))
                    Text("Top ${board?.me?.rank ?: 0}", color = Color.White, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black)
                }
            }
            // The weighted Spacer takes the leftover width, pushing the participant count to the
            // right edge.
            Spacer(Modifier.weight(1f))
            Text("${board?.total ?: 0} 人参与", color = StudyColors.muted, style = MaterialTheme.typography.labelSmall)
        }
        Spacer(Modifier.height(8.dp))
    }
}
