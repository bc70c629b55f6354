/*
 * Holds the counts and points for one study session, each defaulting to zero or empty.
 */
package com.evtetec.study.data

data class RecentSession(
    val id: String = "",
    val subject: String = "",
    val mode: String = "",
    val total: Int = 0,
    val correct: Int = 0,
    val pointsEarned: Int = 0,
)
