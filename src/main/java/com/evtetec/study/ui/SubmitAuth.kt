/*
 * Sends the device id, nickname, grade and three region codes to the auth call, reading each
 * state's value once.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableState

import com.evtetec.study.data.StudyApi

/**
 * A nickname that is empty or only spaces is replaced with a fixed default before sending.
 */
suspend fun submitAuth(
    targetServer: String,
    deviceId: String,
    nickname: MutableState<String>,
    grade: MutableState<Int>,
    provinceCode: MutableState<String>,
    cityCode: MutableState<String>,
    districtCode: MutableState<String>,
) = StudyApi(targetServer) { "" }.auth(
    deviceId = deviceId,
    nickname = nickname.value.ifBlank { "小跃同学" },
    grade = grade.value,
    provinceCode = provinceCode.value,
    cityCode = cityCode.value,
    districtCode = districtCode.value,
)
