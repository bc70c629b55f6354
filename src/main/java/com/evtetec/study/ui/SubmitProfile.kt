/*
 * Saves the profile off the main thread, then reports the result through callbacks and leaves edit
 * mode on success.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableState

import com.evtetec.study.data.Profile
import com.evtetec.study.data.StudyApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitProfile(
    api: StudyApi,
    nickname: MutableState<String>,
    profile: Profile,
    grade: MutableState<Int>,
    provinceCode: MutableState<String>,
    cityCode: MutableState<String>,
    districtCode: MutableState<String>,
    editing: MutableState<Boolean>,
    onSaved: (Profile) -> Unit,
    onError: (String) -> Unit
) {
    try {
        // saveProfile runs on the IO dispatcher, and the result returns to the caller's context
        // before the callbacks run.
        val updated = withContext(Dispatchers.IO) {
            saveProfile(api, nickname, profile, grade, provinceCode, cityCode, districtCode)
        }
        onSaved(updated)
        // Editing is turned off only after onSaved returns, so any exception leaves it true.
        editing.value = false
    } catch (e: Exception) {
        // A null exception message falls back to a fixed failure text.
        onError(e.message ?: "保存失败")
    }
}
