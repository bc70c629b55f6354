/*
 * Loads the full list of provinces from the API.
 */
package com.evtetec.study.ui

import com.evtetec.study.data.Region
import com.evtetec.study.data.StudyApi

private suspend fun provinceList(api: StudyApi): List<Region> {
    return api.provinces()
}
