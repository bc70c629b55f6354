/*
 * Sends the edited profile fields, read from Compose state, to the API and returns the profile the
 * API gives back.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableState

import com.evtetec.study.data.Profile
import com.evtetec.study.data.StudyApi

internal suspend fun saveProfile(
    api: StudyApi,
    nickname: MutableState<String>,
    profile: Profile,
    grade: MutableState<Int>,
    provinceCode: MutableState<String>,
    cityCode: MutableState<String>,
    districtCode: MutableState<String>
): Profile {
    // Grade and region codes are sent as they stand, with no fallback to the current profile.
    return api.updateProfile(
        // A blank nickname keeps the current one
        nickname.value.ifBlank { profile.nickname },
        grade.value,
        provinceCode.value,
        cityCode.value,
        districtCode.value
    )
}
