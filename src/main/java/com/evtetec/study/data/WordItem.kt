/*
 * One word entry with its phonetic, pos, meaning, level and tags.
 */
package com.evtetec.study.data

data class WordItem(
    val id: Int,
    val word: String,
    val phonetic: String,
    val pos: String,
    val meaning: String,
    val level: String,
    val tags: String
)
