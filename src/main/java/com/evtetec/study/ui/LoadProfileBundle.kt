/*
 * Suspends while fetching the profile bundle through the API object built from the current server
 * state and prefs.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableState

import com.evtetec.study.data.ProfileBundle
import com.evtetec.study.data.StudyPrefs

private suspend fun loadProfileBundle(server: MutableState<String>, prefs: StudyPrefs): ProfileBundle {
    return studyApi(server, prefs).profile()
}
