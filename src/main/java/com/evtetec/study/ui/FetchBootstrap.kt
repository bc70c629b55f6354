/*
 * Asks for bootstrap data through the client that studyApi builds from server and prefs.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableState

import com.evtetec.study.data.StudyPrefs

suspend fun fetchBootstrap(server: MutableState<String>, prefs: StudyPrefs) = studyApi(server, prefs).bootstrap()
