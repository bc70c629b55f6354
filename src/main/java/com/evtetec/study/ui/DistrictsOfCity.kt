/*
 * Loads a city's districts by passing its region code to the API.
 */
package com.evtetec.study.ui

import com.evtetec.study.data.Region
import com.evtetec.study.data.StudyApi

private suspend fun districtsOfCity(api: StudyApi, currentCity: Region): List<Region> {
    return api.districts(currentCity.code)
}
