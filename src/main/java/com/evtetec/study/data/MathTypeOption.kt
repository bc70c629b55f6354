package com.evtetec.study.data

/** 数学题型。 */
data class MathTypeOption(val id: String, val name: String, val icon: String)
