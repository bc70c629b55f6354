/*
 * Checks the signed-in screens against the test server's seed data. It covers home's word-bank
 * summary, subjects and district preview, and the rank board switching between district, city and
 * nation and between week and total. It also covers word filters and paging, including a refused
 * page, and profile editing, including a blank nickname, followed by sign-out. Each test signs a
 * user up through StudyServer before launching, so the app opens on home.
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
class ScreensTest {
    @get:Rule val compose = studyComposeRule()

    /**
     * Checks the current tree once, without waiting; call it only after a waitForText has let the
     * screen settle.
     */
    private fun absent(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test
    fun homeShowsTheServersProfileWordBankSubjectsAndDistrictPreview() {
        StudyServer.signedUp("小林")
        launchApp()
        compose.waitForText("知跃词库 · 36 词")
        compose.waitForText("小升初 12 · 中考 12 · 高考 12")
        listOf("英语", "数学", "语文", "小林", "海淀区 · 本周", "小明", "40 分").forEach { compose.waitForText(it) }
    }

    @Test
    fun rankGivesEachScopeAndPeriodItsOwnBoard() {
        StudyServer.signedUp("小林")
        launchApp()
        compose.tap("向上榜")
        compose.waitForText("海淀区 · 本周")
        compose.waitForText("小林 · 我", substring = true)
        // Entries are matched as one text with a line break between name and region; this
        // city-level entry must not be on the district board.
        assertTrue(absent("乐乐\n北京市 朝阳区"))
        compose.tap("全市")
        compose.waitForText("北京市 · 本周")
        compose.waitForText("乐乐\n北京市 朝阳区")
        assertTrue(absent("小雪\n上海市 徐汇区"))
        compose.tap("全国")
        compose.waitForText("全国 · 本周")
        compose.waitForText("小雪\n上海市 徐汇区")
        compose.tap("总积分榜")
        compose.waitForText("全国 · 总榜")
        compose.waitForText("310 分")
    }

    @Test
    @Config(qualifiers = "w420dp-h4000dp")
    fun wordFiltersAndLoadMoreChangeTheList() {
        val prefs = StudyServer.signedUp()
        val token = prefs.token
        launchApp()
        compose.tap("→")
        compose.waitForText("共 36 条")
        // The client reads prefs.token through a lambda, and the test relies on the next page
        // request using this bad token and being refused.
        prefs.token = "expired"
        compose.tap("加载更多词条")
        compose.waitForText("请先登录", substring = true)
        prefs.token = token
        compose.tap("加载更多词条")
        // Once the real token is back, load-more keeps appending pages until its row disappears
        // after the last one.
        compose.waitUntil(15_000) { absent("加载更多词条") }
        compose.tap("初中")
        compose.waitForText("共 12 条")
        compose.waitForText("ability  /əˈbɪləti/")
        // The level filter must drop words outside it, and with only 12 matches no load-more row
        // remains.
        assertTrue(absent("apple  /ˈæpl/") && absent("加载更多词条"))
        // The level is reset first, so the tag count of 16 is not narrowed by it.
        compose.tap("全部")
        compose.tap("中考")
        compose.waitForText("共 16 条")
    }

    @Test
    fun profileEditIsSavedAndShownAndSignOutReturnsToSignUp() {
        val prefs = StudyServer.signedUp("小林")
        launchApp()
        compose.tap("我的")
        compose.tap("编辑资料")
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("小新")
        compose.tap("九年级")
        compose.tap("上海市")
        compose.waitUntil(15_000) { compose.onAllNodesWithText("上海市").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText("上海市")[1].performClick()
        compose.tap("徐汇区")
        compose.tap("保存")
        compose.waitForText("九年级 · 上海市 上海市 徐汇区")
        compose.tap("编辑资料")
        // A blank nickname on save must leave the earlier name in place, as the next wait checks.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(" ")
        compose.tap("保存")
        compose.waitForText("小新")
        // Saving the profile must also update the district code kept in prefs.
        assertEquals("310104", prefs.districtCode)
        compose.tap("← 返回")
        compose.waitForText("徐汇区 · 本周")
        compose.tap("我的")
        compose.tap("退出登录")
        compose.waitForText("注册并进入")
        assertEquals("", prefs.token)
    }
}
