/*
 * Profile: shows the profile; edit mode changes nickname, grade and region through submitProfile,
 * which leaves edit mode on success. Sign out hands on to onSignOut.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evtetec.study.data.Bootstrap
import com.evtetec.study.data.ProfileBundle
import com.evtetec.study.data.StudyApi
import com.evtetec.study.data.StudyPrefs
import com.evtetec.study.ui.theme.StudyColors

import kotlinx.coroutines.launch

/**
 * The edit fields are copied from the profile only when editing starts. Each edit therefore begins
 * from the current profile, and cancelled changes are not kept.
 */
@Composable
internal fun ProfileScreen(
    api: StudyApi,
    server: MutableState<String>,
    prefs: StudyPrefs,
    bootstrap: Bootstrap?,
    bundle: MutableState<ProfileBundle?>,
    onToast: (String) -> Unit,
    onBack: () -> Unit,
    onSignOut: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val editing = remember { mutableStateOf(false) }
    val nickname = remember { mutableStateOf("") }
    // The 8 is only a placeholder; it is replaced from the profile before the editor shows.
    val grade = remember { mutableIntStateOf(8) }
    val provinceCode = remember { mutableStateOf("") }
    val cityCode = remember { mutableStateOf("") }
    val districtCode = remember { mutableStateOf("") }
    // Loads the bundle only when none is cached, for example after home's load failed. An existing
    // bundle is not refreshed here.
    LaunchedEffect(Unit) {
        if (bundle.value == null) bundle.value = loadOrReport(onToast) { fetchProfileBundle(server, prefs) }
    }
    val profile = bundle.value?.profile

    LazyColumn(Modifier.padding(horizontal = 18.dp)) {
        item {
            BackHeader("我的", onBack)
            Spacer(Modifier.height(10.dp))
            // Until a profile exists, only the header is drawn. The return leaves this item's
            // lambda, not the screen.
            if (profile == null) return@item
            if (!editing.value) {
                StudyCard {
                    Text(profile.nickname, style = MaterialTheme.typography.titleLarge)
                    Text("${profile.gradeLabel} · ${profile.provinceName} ${profile.cityName} ${profile.districtName}", color = StudyColors.inkSoft)
                    Text("积分 ${profile.points} · 连续 ${profile.streak} 天", color = StudyColors.muted, style = MaterialTheme.typography.labelMedium)
                    Text("教材：英语 ${profile.englishLabel} · 数学 ${profile.mathLabel} · 语文 ${profile.chineseLabel}", color = StudyColors.muted, style = MaterialTheme.typography.labelSmall)
                }
                Spacer(Modifier.height(12.dp))
                SoftButton("编辑资料", Modifier.fillMaxWidth()) {
                    // The fields must be filled before editing turns on, so the editor's first
                    // frame shows the profile's values.
                    nickname.value = profile.nickname
                    grade.intValue = profile.grade
                    provinceCode.value = profile.provinceCode
                    cityCode.value = profile.cityCode
                    districtCode.value = profile.districtCode
                    editing.value = true
                }
                Spacer(Modifier.height(8.dp))
                SoftButton("退出登录", Modifier.fillMaxWidth(), onSignOut)
            } else {
                OutlinedTextField(nickname.value, { nickname.value = it }, Modifier.fillMaxWidth(), label = { Text("昵称") }, singleLine = true)
                // Grades come from bootstrap. Without bootstrap no grade chips appear.
                GradePicker(bootstrap?.grades.orEmpty(), grade)
                // Starts from the profile's codes, so the current region shows selected. A new
                // pick clears the levels below it.
                RegionPicker(server, provinceCode, cityCode, districtCode, onToast)
                Spacer(Modifier.height(14.dp))
                Button(
                    onClick = {
                        scope.launch {
                            // The callback replaces only the profile inside the cached bundle; a
                            // null bundle stays null. It also mirrors nickname, grade and region
                            // into prefs, so a later sign-up form is prefilled with them.
                            submitProfile(api, nickname, profile, grade, provinceCode, cityCode, districtCode, editing, { updated ->
                                bundle.value = bundle.value?.copy(profile = updated)
                                prefs.nickname = updated.nickname
                                prefs.grade = updated.grade
                                prefs.saveRegion(updated.provinceCode, updated.cityCode, updated.districtCode)
                            }, onToast)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("保存") }
                Spacer(Modifier.height(8.dp))
                // Turns editing off without saving. The next edit copies fresh values from the
                // profile.
                SoftButton("取消", Modifier.fillMaxWidth()) { editing.value = false }
            }
            Spacer(Modifier.height(40.dp))
        }
    }
}
