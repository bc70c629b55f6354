/*
 * Immutable description of one practice option, holding its default question count, difficulty and
 * duration in minutes.
 */
package com.evtetec.study.data

data class PracticeModule(
    val id: String,
    val name: String,
    val icon: String,
    val description: String,
    val defaultCount: Int,
    val defaultDifficulty: Int,
    val durationMin: Int
)
