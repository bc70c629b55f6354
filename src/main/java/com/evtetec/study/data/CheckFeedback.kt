/*
 * Per-question check result: correctness, expected answer, explanation, knowledge point, source
 * and locked flag, all required.
 */
package com.evtetec.study.data

data class CheckFeedback(
    val questionId: String,
    val correct: Boolean,
    val correctAnswer: String,
    val explanation: String,
    val knowledgePoint: String,
    val source: String,
    val locked: Boolean
)
