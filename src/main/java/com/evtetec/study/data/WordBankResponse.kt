/*
 * One page of word-bank items with counts; defaults fill absent fields.
 */
package com.evtetec.study.data

data class WordBankResponse(
    val total: Int = 0,
    val page: Int = 1,
    val counts: WordBankInfo = WordBankInfo(),
    val items: List<WordItem> = emptyList()
)
