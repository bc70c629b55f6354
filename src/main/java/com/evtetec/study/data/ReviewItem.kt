/*
 * Holds one question with the user's answer beside the expected answer, for review.
 */
package com.evtetec.study.data

/**
 * No field has a default, so all eleven values must be passed when constructing it.
 */
data class ReviewItem(
    val questionId: String,
    val type: String,
    val stem: String,
    val prompt: String,
    val options: List<String>,
    val userAnswer: String,
    val answer: String,
    val explanation: String,
    val knowledgePoint: String,
    val isCorrect: Boolean,
    val source: String,
)
