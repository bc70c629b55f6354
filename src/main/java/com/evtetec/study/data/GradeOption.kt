package com.evtetec.study.data

/** 年级。 */
data class GradeOption(val grade: Int, val label: String, val stage: String)
