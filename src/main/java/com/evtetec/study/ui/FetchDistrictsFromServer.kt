/*
 * Asks for a city's districts from a client built from the server's current value.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableState

import com.evtetec.study.data.StudyApi

suspend fun fetchDistrictsFromServer(server: MutableState<String>, city: String) = StudyApi(server.value) { "" }.districts(city)
