package com.evtetec.study.data

/** 首页总览：今日 / 本周 / 累计积分 + 近期作答。 */
data class HomeSummary(
    val todayPoints: Int = 0,
    val weekPoints: Int = 0,
    val totalPoints: Int = 0,
    val streak: Int = 0,
    val dailyGoal: Int = 60,
    val sessionCount: Int = 0,
    val accuracy: Int = 0,
    val recent: List<RecentSession> = emptyList(),
    val districtRank: RankRow? = null,
    val districtTotal: Int = 0,
)
