/*
 * Reads the current practice settings from Compose state and asks the API to start a practice
 * session.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableState

import com.evtetec.study.data.PracticeStart
import com.evtetec.study.data.StudyApi

/**
 * When needsPoint is false, an empty point is sent in place of the stored one.
 */
internal suspend fun loadPracticeStart(
    api: StudyApi,
    examModule: Boolean,
    needsPoint: Boolean,
    subject: MutableState<String>,
    mode: MutableState<String>,
    difficulty: MutableState<Int>,
    count: MutableState<Int>,
    point: MutableState<String>,
    practiceModule: MutableState<String>
): PracticeStart = api.practice(
    subject.value,
    when {
        // English in an exam module always requests mixed mode, whatever mode is selected.
        subject.value == "english" && examModule -> "mixed"
        else -> mode.value
    },
    difficulty.value,
    count.value,
    if (needsPoint) point.value else "",
    practiceModule.value
)
