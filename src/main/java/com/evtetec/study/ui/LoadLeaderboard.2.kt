/*
 * Suspends while fetching the leaderboard through the API built from the server state and prefs,
 * using the fixed "district" and "week" arguments.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableState

import com.evtetec.study.data.Leaderboard
import com.evtetec.study.data.StudyPrefs

private suspend fun loadLeaderboard(server: MutableState<String>, prefs: StudyPrefs): Leaderboard {
    return api(server, prefs).leaderboard("district", "week")
}
