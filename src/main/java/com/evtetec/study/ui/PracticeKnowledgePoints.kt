/*
 * Fetches knowledge points that match the profile's grade and math label.
 */
package com.evtetec.study.ui

import com.evtetec.study.data.Profile
import com.evtetec.study.data.StudyApi

internal suspend fun practiceKnowledgePoints(api: StudyApi, profile: Profile): List<String> {
    return api.knowledgePoints(profile.grade, profile.mathLabel)
}
