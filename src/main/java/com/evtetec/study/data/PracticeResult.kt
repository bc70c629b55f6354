/*
 * Immutable summary of a finished session: question counts, accuracy, score, points and duration,
 * plus per-question review items and rank results.
 */
package com.evtetec.study.data

data class PracticeResult(
    val sessionId: String,
    val subject: String,
    val mode: String,
    val modeName: String,
    val total: Int,
    val correct: Int,
    val answered: Int,
    val accuracy: Int,
    val score: Int,
    val pointsEarned: Int,
    val durationMs: Long,
    val streak: Int,
    val review: List<ReviewItem>,
    val ranks: List<RankResult>
)
