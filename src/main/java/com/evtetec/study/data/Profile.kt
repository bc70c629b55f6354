/*
 * Holds a student's profile as one immutable value: identity, nickname, grade, region names and
 * codes, a textbook edition and label per subject, and point and streak counts.
 */
package com.evtetec.study.data

/**
 * Every parameter has a default, so Profile() builds a full value; grade and gradeLabel are
 * separate, so copy() changing one leaves the other as it was.
 */
data class Profile(
    val id: String = "",
    val nickname: String = "小跃同学",
    val grade: Int = 8,
    val gradeLabel: String = "八年级",
    val provinceName: String = "",
    val cityName: String = "",
    val districtName: String = "",
    val provinceCode: String = "",
    val cityCode: String = "",
    val districtCode: String = "",
    val textbookEnglish: String = "人教版",
    val textbookMath: String = "人教版",
    val textbookChinese: String = "统编版",
    val englishLabel: String = "人教版",
    val mathLabel: String = "人教版",
    val chineseLabel: String = "统编版",
    val points: Int = 0,
    val streak: Int = 0
)
