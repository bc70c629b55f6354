/*
 * Asks for the weekly district leaderboard through the client that studyApi builds from server and
 * prefs.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableState

import com.evtetec.study.data.StudyPrefs

suspend fun fetchLeaderboard(server: MutableState<String>, prefs: StudyPrefs) =
    studyApi(server, prefs).leaderboard("district", "week")
