/*
 * Renders the top of a home screen list item: a card with the profile and leaderboard preview,
 * then a word bank card showing the total and per-exam-level word counts, then a section heading.
 * Data flows in as nullable parameters. The only interaction is the onWords callback, which is
 * fired from the word bank card.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evtetec.study.data.Bootstrap
import com.evtetec.study.data.Leaderboard
import com.evtetec.study.data.Profile

/**
 * Each data parameter may be null, so the item can be drawn before any data has loaded.
 */
@Composable
fun LazyItemScope.HomeScreenItem(
    profile: Profile?,
    preview: Leaderboard?,
    bootstrap: Bootstrap?,
    onWords: () -> Unit,
) {
                    StudyCard {
                        HomeProfileCardContent(preview, profile)
                    }
                    Spacer(Modifier.height(12.dp))
                    StudyCard(bg = Color(0xFFFFF8E2)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("📚", fontSize = 22.sp)
                            Spacer(Modifier.width(10.dp))
                            Column(Modifier.weight(1f)) {
                                // The safe-call chain falls back to 0, so a null bootstrap or a
                                // null wordBank shows "0 词" rather than failing.
                                Text("知跃词库 · ${bootstrap?.wordBank?.total ?: 0} 词", style = MaterialTheme.typography.titleMedium)
                                Text(
                                    "小升初 ${bootstrap?.wordBank?.primary ?: 0} · " +
                                        "中考 ${bootstrap?.wordBank?.junior ?: 0} · " +
                                        "高考 ${bootstrap?.wordBank?.senior ?: 0}",
                                    color = Color(0xFF8D732D), style = MaterialTheme.typography.labelSmall,
                                )
                            }
                            // Only the arrow is clickable, so a tap elsewhere on the card does not
                            // call onWords.
                            Text("→", modifier = Modifier.clickable(onClick = onWords), color = Color(0xFF8D732D))
                        }
                    }
                    // The larger gap sets the heading apart from the cards above it.
                    Spacer(Modifier.height(18.dp))
                    Text("学习引擎", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(8.dp))
}
