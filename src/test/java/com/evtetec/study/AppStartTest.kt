/*
 * Drives first launch against the test server. With no kept token the app opens the sign-up form.
 * There, choosing a grade, province, city and district and typing a nickname yields a kept token
 * and a home screen for that district. A bad server address or a missing region leaves the form
 * open and the token empty. The last test seeds a token first, so the app opens straight on home.
 * Every wait polls for a text for up to 15 s rather than sleeping.
 */
package com.evtetec.study

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h2400dp")
class AppStartTest {
    @get:Rule val compose = studyComposeRule()

    @Test
    fun startsOnSignUpAndSignsUpWithTheChosenRegion() {
        val prefs = StudyServer.prefs()
        launchApp()
        compose.waitForText("八年级")
        compose.onNodeWithText("八年级").performClick()
        compose.waitForText("北京市")
        compose.onNodeWithText("北京市").performClick()
        // Once the city choices load, the same name shows on two nodes, so the test waits for both
        // and taps index 1, the later one in the tree.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("北京市").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText("北京市")[1].performClick()
        compose.waitForText("海淀区")
        compose.onNodeWithText("海淀区").performClick()
        // Index 1 is the nickname field; index 0 holds the server address, which the next test
        // overwrites.
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("小林")
        compose.onNodeWithText("注册并进入").performClick()
        compose.waitForText("海淀区 · 本周")
        compose.waitForText("小林")
        assertTrue(prefs.token.isNotBlank())
        assertEquals("小林", prefs.nickname)
        // 110108 is the district code signedUp also defaults to, so picking this district must
        // store exactly that code.
        assertEquals("110108", prefs.districtCode)
    }

    @Test
    fun aWrongServerAddressShowsAToastAndKeepsTheForm() {
        val prefs = StudyServer.prefs()
        launchApp()
        compose.waitForText("北京市")
        // Nothing is expected to listen on port 1 of loopback, so sign-up fails with a connection
        // error rather than a server reply.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("http://127.0.0.1:1")
        compose.onNodeWithText("注册并进入").performClick()
        compose.waitForText("无法连接服务器", substring = true)
        compose.onNodeWithText("注册并进入").assertExists()
        assertEquals("", prefs.token)
        // The failed sign-up must not save the typed address; prefs still hold the test server's
        // URL.
        assertEquals(StudyServer.url, prefs.server)
        // A blank server value makes the prefs getter fall back to an https address, as the next
        // assertion checks.
        prefs.server = " "
        assertTrue(prefs.server.startsWith("https://"))
    }

    @Test
    fun aRefusedRegionShowsTheServersMessage() {
        val prefs = StudyServer.prefs()
        launchApp()
        compose.waitForText("北京市")
        // No region has been picked, so the server refuses, and its own message must reach the
        // toast.
        compose.onNodeWithText("注册并进入").performClick()
        compose.waitForText("未知的地区编码", substring = true)
        assertEquals("", prefs.token)
    }

    @Test
    fun startsOnHomeWhenATokenIsKept() {
        StudyServer.signedUp("小周")
        launchApp()
        compose.waitForText("小周")
        compose.waitForText("学习引擎")
        assertTrue(compose.onAllNodesWithText("注册并进入").fetchSemanticsNodes().isEmpty())
    }
}
