/*
 * Loads one word bank page by passing the current level and tag values and the page number to
 * api.words.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableState

import com.evtetec.study.data.StudyApi
import com.evtetec.study.data.WordBankResponse

internal suspend fun fetchWordBankPage(api: StudyApi, nextPage: Int, level: MutableState<String>, tag: MutableState<String>): WordBankResponse = api.words(level.value, tag.value, nextPage)
