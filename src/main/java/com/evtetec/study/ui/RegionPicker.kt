/*
 * The grade and region pickers shared by sign-up and the profile editor. Choosing a province
 * clears the city and district and loads the province's cities; choosing a city does the same for
 * its districts.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evtetec.study.data.GradeOption
import com.evtetec.study.data.Region
import com.evtetec.study.data.StudyApi
import com.evtetec.study.ui.theme.StudyColors

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs block off the main thread and reports a failure's message through onError. */
internal suspend fun <T> loadOrReport(onError: (String) -> Unit, block: suspend () -> T): T? = try {
    withContext(Dispatchers.IO) { block() }
} catch (e: CancellationException) {
    // Cancellation is rethrown, so a restarted or left effect is neither reported nor turned into
    // null.
    throw e
} catch (e: Exception) {
    // Any other exception becomes null plus one onError call. The fallback text is used when the
    // exception has no message.
    onError(e.message ?: "加载失败")
    null
}

/**
 * A chip shows as selected by grade number, and a tap stores that number. An empty list draws only
 * the title.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun GradePicker(grades: List<GradeOption>, grade: MutableState<Int>) {
    PickerTitle("年级")
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        grades.forEach { option -> TagChip(option.label, grade.value == option.grade) { grade.value = option.grade } }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun RegionPicker(
    server: MutableState<String>,
    provinceCode: MutableState<String>,
    cityCode: MutableState<String>,
    districtCode: MutableState<String>,
    onError: (String) -> Unit,
) {
    val provinces = remember { mutableStateOf(emptyList<Region>()) }
    val cities = remember { mutableStateOf(emptyList<Region>()) }
    val districts = remember { mutableStateOf(emptyList<Region>()) }
    // Provinces reload whenever the address changes. They are fetched through a StudyApi built
    // here for the current address, not the app's shared one.
    LaunchedEffect(server.value) {
        provinces.value = loadOrReport(onError) { fetchProvinces(StudyApi(server.value) { "" }) }.orEmpty()
    }
    // A blank province code empties the city list without a request. Otherwise cities reload on
    // each new code, and the district effect below works the same way.
    LaunchedEffect(provinceCode.value) {
        cities.value = if (provinceCode.value.isBlank()) emptyList()
        else loadOrReport(onError) { fetchCitiesFromServer(server, provinceCode.value) }.orEmpty()
    }
    LaunchedEffect(cityCode.value) {
        districts.value = if (cityCode.value.isBlank()) emptyList()
        else loadOrReport(onError) { fetchDistrictsFromServer(server, cityCode.value) }.orEmpty()
    }
    // Rebuilt each composition in order from province to district. The clearing step below relies
    // on that order.
    val levels = listOf(
        Triple("省份", provinces.value, provinceCode),
        Triple("城市", cities.value, cityCode),
        Triple("区县", districts.value, districtCode),
    )
    levels.forEachIndexed { level, (title, regions, code) ->
        if (regions.isEmpty()) return@forEachIndexed
        PickerTitle(title)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            regions.forEach { region ->
                TagChip(region.name, code.value == region.code) {
                    // Tapping a province, at level 0, sets its code and blanks cityCode and
                    // districtCode. The effects above then reload cities and empty districts. A
                    // district tap, at level 2, clears nothing.
                    code.value = region.code
                    // A new province or city makes the choices below it stale.
                    levels.drop(level + 1).forEach { it.third.value = "" }
                }
            }
        }
    }
}

/**
 * The same title and spacing above each picker row.
 */
@Composable
private fun PickerTitle(title: String) {
    Spacer(Modifier.height(10.dp))
    Text(title, style = MaterialTheme.typography.labelMedium, color = StudyColors.muted)
    Spacer(Modifier.height(6.dp))
}
