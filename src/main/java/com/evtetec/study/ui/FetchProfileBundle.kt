/*
 * Asks for the profile bundle through the client that studyApi builds from server and prefs.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableState

import com.evtetec.study.data.StudyPrefs

suspend fun fetchProfileBundle(server: MutableState<String>, prefs: StudyPrefs) = studyApi(server, prefs).profile()
