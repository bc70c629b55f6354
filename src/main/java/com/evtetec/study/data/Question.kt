package com.evtetec.study.data

/**
 * Describes one practice question; only pattern, answerLength and source have defaults, and source
 * is "local" unless set.
 */
data class Question(
    val id: String,
    val subject: String,
    val type: String,
    val grade: Int,
    val difficulty: Int,
    val stem: String,
    val prompt: String,
    val options: List<String>,
    val pattern: String? = null,
    val answerLength: Int = 0,
    val source: String = "local"
)
