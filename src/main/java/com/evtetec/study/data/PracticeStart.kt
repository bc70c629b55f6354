/*
 * Pairs a session's settings with its list of questions as one value.
 */
package com.evtetec.study.data

data class PracticeStart(
    val session: PracticeSession,
    val questions: List<Question>
)
