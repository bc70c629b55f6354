/*
 * Renders each option of a question as a tappable token in a flow row, so the learner builds an
 * answer by tapping options in order. Each tap appends the option's index to tokenOrder and
 * rewrites the question's entry in answers from that order. Placed tokens are dimmed and disabled,
 * and every token stops responding once feedback is non-null.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.evtetec.study.data.CheckFeedback
import com.evtetec.study.data.Question
import com.evtetec.study.ui.theme.StudyColors

@Composable
internal fun FlowRowScope.QuizOptionsFlowContent(
    question: Question,
    feedback: CheckFeedback?,
    tokenOrder: MutableState<List<Int>>,
    answers: SnapshotStateMap<String, String>
) {
        question.options.forEachIndexed { index, option ->
                        val used = index in tokenOrder.value
                        Text(
                            text = option,
                            color = if (used) StudyColors.muted.copy(alpha = 0.35f) else StudyColors.ink,
                            style = MaterialTheme.typography.labelMedium,
                            modifier = Modifier
                                .clip(RoundedCornerShape(9.dp))
                                .background(Color.White)
                                .border(1.dp, StudyColors.line, RoundedCornerShape(9.dp))
                                .clickable(enabled = !used && feedback == null) {
                                    // Append the tapped token and rebuild the answer text from the chosen order
                                    val next = tokenOrder.value + index
                                    // Assigning a new list instead of mutating the old one lets
                                    // the state see the change and recompose this token as used.
                                    tokenOrder.value = next
                                    // Example: options [I, am, here] tapped as 2 then 0 give order
                                    // [2, 0] and answer "here I".
                                    answers[question.id] = next.joinToString(" ") { question.options[it] }
                                }
                                .padding(horizontal = 10.dp, vertical = 8.dp)
                        )
                    }
}
