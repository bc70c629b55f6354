/*
 * Holds one leaderboard row; every field has a default, so it can be built with no arguments.
 */
package com.evtetec.study.data

data class RankRow(
    val rank: Int = 0,
    val nickname: String = "",
    val points: Int = 0,
    val districtName: String = "",
    val cityName: String = "",
    val grade: Int = 0,
    val isMe: Boolean = false,
)
