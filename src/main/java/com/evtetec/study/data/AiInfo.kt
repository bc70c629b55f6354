/*
 * Holds AI status: a configured flag plus provider and model names, empty by default.
 */
package com.evtetec.study.data

data class AiInfo(
    val configured: Boolean = false,
    val provider: String = "",
    val model: String = ""
)
