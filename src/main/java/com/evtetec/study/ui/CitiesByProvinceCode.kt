/*
 * Loads the cities of a province given as a plain code string.
 */
package com.evtetec.study.ui

import com.evtetec.study.data.Region
import com.evtetec.study.data.StudyApi

private suspend fun citiesByProvinceCode(api: StudyApi, province: String): List<Region> {
    return api.cities(province)
}
