/*
 * Fetches the leaderboard for the scope and period held in the two states, read once per call.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableState

import com.evtetec.study.data.Leaderboard
import com.evtetec.study.data.StudyApi
import com.evtetec.study.data.StudyPrefs

internal suspend fun loadLeaderboard(
    api: StudyApi,
    scopeKey: MutableState<String>,
    period: MutableState<String>
): Leaderboard = api.leaderboard(scope = scopeKey.value, period = period.value)

/**
 * Suspends while fetching the leaderboard through the API built from the server state and prefs,
 * using the fixed "district" and "week" arguments.
 */
private suspend fun loadLeaderboard(server: MutableState<String>, prefs: StudyPrefs): Leaderboard {
    return studyApi(server, prefs).leaderboard("district", "week")
}
