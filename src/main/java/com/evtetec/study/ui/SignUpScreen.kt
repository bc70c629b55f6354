/*
 * Sign-up: the server address, nickname, grade and region, then submitAuth. The token and the
 * profile it returns are kept in StudyPrefs before onDone opens home. A failed call shows its
 * message as a toast and the form stays.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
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
import com.evtetec.study.data.StudyPrefs
import com.evtetec.study.ui.theme.StudyColors

import kotlinx.coroutines.launch

/**
 * Every field is seeded from prefs, so an earlier sign-up or profile save prefills the form.
 */
@Composable
internal fun SignUpScreen(
    server: MutableState<String>,
    prefs: StudyPrefs,
    bootstrap: MutableState<Bootstrap?>,
    onToast: (String) -> Unit,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // An edit buffer for the address. The shared server changes only on connect or on a successful
    // sign-up.
    val address = remember { mutableStateOf(server.value) }
    val nickname = remember { mutableStateOf(prefs.nickname) }
    val grade = remember { mutableIntStateOf(prefs.grade) }
    val provinceCode = remember { mutableStateOf(prefs.provinceCode) }
    val cityCode = remember { mutableStateOf(prefs.cityCode) }
    val districtCode = remember { mutableStateOf(prefs.districtCode) }
    // Reloads bootstrap whenever the address is applied. It keeps the previous bootstrap on
    // failure.
    LaunchedEffect(server.value) {
        bootstrap.value = loadOrReport(onToast) { fetchBootstrap(server, prefs) } ?: bootstrap.value
    }

    LazyColumn(Modifier.padding(horizontal = 18.dp)) {
        item {
            Spacer(Modifier.statusBarsPadding())
            BrandRow {}
            Spacer(Modifier.height(12.dp))
            Text("开始学习", style = MaterialTheme.typography.headlineLarge)
            Text("选好年级和地区，和同区的同学一起上榜。", color = StudyColors.muted, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(address.value, { address.value = it }, Modifier.fillMaxWidth(), label = { Text("服务器地址") }, singleLine = true)
            SoftButton("连接服务器", Modifier.fillMaxWidth().padding(top = 6.dp)) {
                // Prefs is written first, then the state is set from prefs.server, so the two
                // match. The change restarts the bootstrap load, the province load and StudyApp's
                // api.
                prefs.server = address.value
                server.value = prefs.server
            }
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(nickname.value, { nickname.value = it }, Modifier.fillMaxWidth(), label = { Text("昵称") }, singleLine = true)
            // Shows no grade chips until bootstrap has loaded.
            GradePicker(bootstrap.value?.grades.orEmpty(), grade)
            RegionPicker(server, provinceCode, cityCode, districtCode, onToast)
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = {
                    scope.launch {
                        val result = loadOrReport(onToast) {
                            // Uses the typed address directly, so sign-up reaches it even without
                            // connect. A null result, already toasted, ends the launch with the
                            // form unchanged.
                            submitAuth(address.value, prefs.deviceId, nickname, grade, provinceCode, cityCode, districtCode)
                        } ?: return@launch
                        // The address becomes the kept server only after the server accepts the
                        // sign-up. The token and profile fields are then kept as well.
                        prefs.server = address.value
                        server.value = prefs.server
                        prefs.token = result.token
                        prefs.nickname = result.profile.nickname
                        prefs.grade = result.profile.grade
                        prefs.saveRegion(result.profile.provinceCode, result.profile.cityCode, result.profile.districtCode)
                        // Called last, so home opens with the token and profile already in prefs.
                        onDone()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("注册并进入") }
            Spacer(Modifier.height(40.dp))
        }
    }
}
