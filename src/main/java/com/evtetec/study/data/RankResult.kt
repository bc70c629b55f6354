package com.evtetec.study.data

/**
 * Holds a rank out of total for a scope and period; rank is nullable, so a result may carry no
 * position.
 */
data class RankResult(
    val scope: String,
    val period: String,
    val label: String,
    val rank: Int?,
    val total: Int
)
