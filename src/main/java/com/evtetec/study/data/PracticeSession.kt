/*
 * Immutable settings of one practice session; module, moduleName, durationMin and engine have
 * defaults, so callers may leave them out.
 */
package com.evtetec.study.data

data class PracticeSession(
    val id: String,
    val subject: String,
    val mode: String,
    val modeName: String,
    val module: String = "sync",
    val moduleName: String = "",
    val durationMin: Int = 0,
    val grade: Int,
    val difficulty: Int,
    val total: Int,
    val engine: String = "rule-v1"
)
