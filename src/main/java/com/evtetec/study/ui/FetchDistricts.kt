/*
 * Loads a city's districts by passing its code to the API.
 */
package com.evtetec.study.ui

import com.evtetec.study.data.Region
import com.evtetec.study.data.StudyApi

suspend fun fetchDistricts(api: StudyApi, city: Region): List<Region> = api.districts(city.code)
