/*
 * Starts the stand-in study server from stubs/ once per test class loader, on a free port of this
 * machine, and signs users up against it.
 */
package com.evtetec.study

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.evtetec.study.data.StudyApi
import com.evtetec.study.data.StudyPrefs
import java.net.ServerSocket
import kotlinx.coroutines.test.StandardTestDispatcher

object StudyServer {
    val url: String by lazy {
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("python3", "stubs/study_server.py", "$port").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        check(process.inputStream.bufferedReader().readLine().orEmpty().contains("listening")) { "study server did not start" }
        "http://127.0.0.1:$port"
    }

    /** Prefs pointed at the stand-in server, as the user sets it on sign-up. */
    fun prefs(): StudyPrefs = StudyPrefs(ApplicationProvider.getApplicationContext()).also { it.server = url }

    /** Signs a new user up in 海淀区 and keeps the token, as sign-up does. */
    fun signedUp(nickname: String = "小林", districtCode: String = "110108"): StudyPrefs = prefs().also { prefs ->
        val result = StudyApi(url) { "" }.auth(prefs.deviceId, nickname, 8, districtCode.take(2), districtCode.take(4), districtCode)
        prefs.token = result.token
    }
}

@OptIn(ExperimentalTestApi::class)
fun studyComposeRule() = createEmptyComposeRule(StandardTestDispatcher())

/** Starts the app the way its launcher does. */
fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

fun ComposeTestRule.tap(text: String) {
    waitForText(text)
    onNodeWithText(text).performClick()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
