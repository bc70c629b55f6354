/*
 * Builds the client for the server address held in the state, sending the token kept in prefs.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableState

import com.evtetec.study.data.StudyApi
import com.evtetec.study.data.StudyPrefs

internal fun studyApi(server: MutableState<String>, prefs: StudyPrefs) = StudyApi(server.value) { prefs.token }
