package com.evtetec.study.data

/** 难度。 */
data class Difficulty(val level: Int, val name: String, val hint: String)
