package com.evtetec.study.data

/** 排行榜。 */
data class Leaderboard(
    val scope: String = "district",
    val period: String = "week",
    val scopeLabel: String = "全区",
    val total: Int = 0,
    val rows: List<RankRow> = emptyList(),
    val me: RankRow? = null,
)
