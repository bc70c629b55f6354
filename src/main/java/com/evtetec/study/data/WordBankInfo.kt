/*
 * Word counts in total and per level, all defaulting to zero.
 */
package com.evtetec.study.data

data class WordBankInfo(
    val total: Int = 0,
    val primary: Int = 0,
    val junior: Int = 0,
    val senior: Int = 0
)
