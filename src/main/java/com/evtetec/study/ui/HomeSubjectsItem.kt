/*
 * Draws one row of equally wide, rounded subject cards, one per Subject, followed by a 12 dp gap.
 * Each card takes its accent and background colours from the subject's colour strings, and a tap
 * reports the subject through onPractice.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evtetec.study.data.Subject
import com.evtetec.study.ui.theme.StudyColors

/**
 * The first argument passed to onPractice is the subject id, and the second is the practice mode
 * to open.
 */
internal class HomeSubjectsItem(
    private val subjects: List<Subject>,
    private val onPractice: (String, String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each card gets weight 1, so the row width minus the 8 dp gaps is split evenly; three
            // subjects each get a third.
            subjects.forEach { subject ->
                    val color = runCatching { Color(android.graphics.Color.parseColor(subject.color)) }.getOrDefault(StudyColors.blue)
                    // An unreadable soft colour falls back to blueSoft in the same way.
                    val soft = runCatching { Color(android.graphics.Color.parseColor(subject.soft)) }.getOrDefault(StudyColors.blueSoft)
                    // For any id other than english, both arguments are the id; for "math" the
                    // call is onPractice("math", "math").
                    Column(
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(19.dp))
                            .background(soft)
                            // English opens the mixed practice mode
                            .clickable { onPractice(subject.id, if (subject.id == "english") "mixed" else subject.id) }
                            .padding(12.dp)
                    ) {
                        Text(subject.icon, color = color, fontWeight = FontWeight.Black, fontSize = 20.sp)
                        Spacer(Modifier.height(12.dp))
                        Text(subject.name, color = StudyColors.ink, style = MaterialTheme.typography.titleMedium)
                        Text(subject.description, color = StudyColors.inkSoft.copy(alpha = .62f), style = MaterialTheme.typography.labelSmall, lineHeight = 14.sp, maxLines = 2)
                    }
            }
        }
        // This spacer sits outside the Row, so it adds one gap below the whole row, not below each
        // card.
        Spacer(Modifier.height(12.dp))
    }

}
