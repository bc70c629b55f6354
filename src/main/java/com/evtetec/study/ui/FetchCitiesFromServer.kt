/*
 * Asks for a province's cities from a client built from the server's current value.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableState

import com.evtetec.study.data.StudyApi

suspend fun fetchCitiesFromServer(server: MutableState<String>, province: String) = StudyApi(server.value) { "" }.cities(province)
