/*
 * Loads a province's cities by passing its region code to the API.
 */
package com.evtetec.study.ui

import com.evtetec.study.data.Region
import com.evtetec.study.data.StudyApi

private suspend fun citiesOfProvince(api: StudyApi, currentProvince: Region): List<Region> {
    return api.cities(currentProvince.code)
}
