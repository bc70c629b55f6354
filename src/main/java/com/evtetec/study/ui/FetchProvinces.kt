/*
 * Loads the full province list from the API, with no region input.
 */
package com.evtetec.study.ui

import com.evtetec.study.data.Region
import com.evtetec.study.data.StudyApi

suspend fun fetchProvinces(api: StudyApi): List<Region> = api.provinces()
