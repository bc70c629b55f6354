/*
 * Loads a province's cities by passing its code to the API.
 */
package com.evtetec.study.ui

import com.evtetec.study.data.Region
import com.evtetec.study.data.StudyApi

suspend fun fetchCities(api: StudyApi, province: Region): List<Region> = api.cities(province.code)
