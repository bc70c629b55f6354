/*
 * One answer string for a question id, with timeMs defaulting to zero.
 */
package com.evtetec.study.data

data class AnswerInput(
    val questionId: String,
    val answer: String,
    val timeMs: Int = 0
)
