package com.evtetec.study.data

/** 数学知识点：按年级分组。 */
data class MathPointGrade(val grade: Int, val points: List<String>)
