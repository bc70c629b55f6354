package com.evtetec.study

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h2400dp")
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    @Test
    fun startsOnSignUpAndSignsUpWithTheChosenRegion() {
        val prefs = StudyServer.prefs()
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("北京市")
        compose.waitForText("八年级")
        compose.onNodeWithText("八年级").performClick()
        compose.onNodeWithText("北京市").performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithText("北京市").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText("北京市")[1].performClick()
        compose.waitForText("海淀区")
        compose.onNodeWithText("海淀区").performClick()
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("小林")
        compose.onNodeWithText("注册并进入").performClick()
        compose.waitForText("海淀区 · 本周")
        assertTrue(prefs.token.isNotBlank())
        assertEquals("110108", prefs.districtCode)
    }
}
