/*
 * Loads the districts of a city given as a plain code string.
 */
package com.evtetec.study.ui

import com.evtetec.study.data.Region
import com.evtetec.study.data.StudyApi

private suspend fun districtsByCityCode(api: StudyApi, city: String): List<Region> {
    return api.districts(city)
}
