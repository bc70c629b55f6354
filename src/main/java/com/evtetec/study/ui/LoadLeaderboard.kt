/*
 * Fetches the leaderboard for the scope and period held in the two states, read once per call.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableState

import com.evtetec.study.data.Leaderboard
import com.evtetec.study.data.StudyApi

internal suspend fun loadLeaderboard(
    api: StudyApi,
    scopeKey: MutableState<String>,
    period: MutableState<String>
): Leaderboard = api.leaderboard(scope = scopeKey.value, period = period.value)
