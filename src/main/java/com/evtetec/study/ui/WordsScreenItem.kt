/*
 * Renders the word list header as lazy-list content: a clickable back label, a title and
 * description, two rows of filter chips, and a count line. The chip rows write the chosen value
 * straight into the caller's level and tag states, and the count line reads total. The caller
 * therefore owns all three states, and recomposition shows any change to them.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evtetec.study.ui.theme.StudyColors

// Header item of the word bank list: back link, title, level and tag filters, total count.
@Composable
internal fun LazyItemScope.WordsScreenItem(
    onBack: () -> Unit,
    level: MutableState<String>,
    tag: MutableState<String>,
    total: MutableState<Int>,
) {
            Spacer(Modifier.statusBarsPadding())
            Text("← 返回", modifier = Modifier.clickable { onBack() }, color = StudyColors.blue, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(6.dp))
            Text("知跃词库", style = MaterialTheme.typography.headlineLarge)
            Text("一个词库覆盖小学、初中、高中，按小升初 / 中考 / 高考分类。", color = StudyColors.muted, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // An empty value means no level filter. A chip is marked selected when its value
                // equals level.value, so a level outside these four values leaves no chip marked.
                listOf("" to "全部", "primary" to "小学", "junior" to "初中", "senior" to "高中").forEach { (value, label) ->
                    val selected = level.value == value
                    TagChip(label, selected) { level.value = value }
                }
            }
            Spacer(Modifier.height(7.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Tag values equal their labels, and an empty value clears the tag filter; chips
                // are marked selected by the same rule as the level row.
                listOf("" to "全部标签", "小升初" to "小升初", "中考" to "中考", "高考" to "高考").forEach { (value, label) ->
                    val selected = tag.value == value
                    TagChip(label, selected) { tag.value = value }
                }
            }
            Spacer(Modifier.height(10.dp))
            // Shows whatever total holds; this item reads it but never updates it.
            Text("共 ${total.value} 条", color = StudyColors.muted, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.height(6.dp))
}
