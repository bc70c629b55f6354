/*
 * Renders a practice result screen from a PracticeResult and offers a pill-shaped button that
 * passes onHome to pressable. Below it, a centred column shows a tier label, a ring gauge of
 * accuracy with the percentage inside, a tier message, and a line with the correct/total count and
 * the formatted duration. The label and the message both pick one of three tiers: accuracy at
 * least 90, at least 70, or below that. All content sits in a single LazyColumn item, so it
 * scrolls as one block.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evtetec.study.data.PracticeResult
import com.evtetec.study.ui.theme.StudyColors

/**
 * 结果页。
 */
@Composable
internal fun ResultScreen(result: PracticeResult, onHome: () -> Unit) {
    LazyColumn {
        item {
            Spacer(Modifier.statusBarsPadding())
            BrandRow {
                // Clipping with a 999.dp corner radius, larger than half the row's height, turns
                // both ends into full semicircles; the border and background reuse the same shape
                // so they follow that outline.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .border(1.dp, StudyColors.line, RoundedCornerShape(999.dp))
                        .background(StudyColors.panel.copy(alpha = 0.74f))
                        .padding(horizontal = 12.dp, vertical = 7.dp)
                        .pressable(onClick = onHome),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    ItemIcon(Ic.Home, tint = StudyColors.ink, modifier = Modifier.size(14.dp))
                    Text("返回桌面", style = MaterialTheme.typography.labelLarge, color = StudyColors.ink)
                }
            }
            Spacer(Modifier.height(14.dp))
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = when {
                        // Branches are checked top-down, so 95 matches here, 75 falls to the next
                        // branch and 69 reaches else; the boundaries 90 and 70 are inclusive.
                        result.accuracy >= 90 -> "EXCELLENT WORK"
                        result.accuracy >= 70 -> "GOOD PROGRESS"
                        else -> "KEEP GOING"
                    },
                    style = MaterialTheme.typography.labelSmall, color = StudyColors.mintDeep, letterSpacing = 1.5.sp,
                )
                Spacer(Modifier.height(12.dp))

                Box(contentAlignment = Alignment.Center) {
                    // The progress lambda maps accuracy onto the 0 to 1 range, for example 85
                    // becomes 0.85; remember keyed on result keeps one lambda per result and
                    // builds a new one when result changes.
                    CircularProgressIndicator(
                        progress = remember<() -> Float>(result) { { result.accuracy / 100f } }, modifier = Modifier.size(146.dp),
                        color = StudyColors.blue, strokeWidth = 9.dp, trackColor = StudyColors.line,
                    )
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The number is printed as stored with a percent sign appended, so 85
                        // shows as 85%.
                        Text(result.accuracy.toString() + "%", style = MaterialTheme.typography.displayLarge, fontSize = 42.sp)
                        Text("正确率", style = MaterialTheme.typography.labelSmall, color = StudyColors.muted)
                    }
                }
                Spacer(Modifier.height(10.dp))

                // These thresholds repeat the ones for the label above; change both together or
                // the message and label can disagree.
                Text(
                    text = when {
                        result.accuracy >= 90 -> "这一组，稳稳拿下。"
                        result.accuracy >= 70 -> "有进步，再抠一下错题。"
                        else -> "别急，错题就是下一分。"
                    },
                    style = MaterialTheme.typography.headlineMedium,
                )
                // Joins the counts into text such as 7 / 10 followed by the formatDuration output
                // for durationMs.
                Text(
                    result.correct.toString() + " / " + result.total.toString() + " 题正确 · 用时 " + formatDuration(result.durationMs),
                    style = MaterialTheme.typography.labelSmall, color = StudyColors.muted,
                )
            }
            Spacer(Modifier.height(14.dp))
        }
    }
}
