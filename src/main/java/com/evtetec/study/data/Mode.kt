package com.evtetec.study.data

/** 训练模式。 */
data class Mode(
    val id: String,
    val subject: String,
    val name: String,
    val icon: String,
    val description: String,
    val quota: String,
)
