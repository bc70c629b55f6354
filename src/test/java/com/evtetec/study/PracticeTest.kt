/*
 * Plays whole practice sets through the UI after seeding a signed-up user. A two-question maths
 * set checks several things: checking with no answer keeps the same question, right and wrong
 * answers are marked, a wrong answer reveals the key, and submitted points reach home. An English
 * set checks that tapped word tokens build the answer in tap order and that clearing resets it.
 */
package com.evtetec.study

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h2400dp")
class PracticeTest {
    @get:Rule val compose = studyComposeRule()

    @Test
    fun aMathSetIsCheckedSubmittedAndItsPointsShowOnHome() {
        StudyServer.signedUp()
        launchApp()
        // Daily points start at 0 of a 60 goal, so the later 15 can only come from this set.
        compose.waitForText("今日 0 / 60 分")
        compose.tap("数学")
        compose.tap("勾股定理")
        compose.tap("开始练习")
        compose.waitForText("数学练习 · 第 1 / 2 题")
        compose.tap("检查答案")
        compose.waitForText("先作答再检查")
        compose.onNodeWithText("第 1 / 2 题", substring = true).assertExists()
        compose.tap("5")
        compose.tap("检查答案")
        compose.waitForText("回答正确")
        compose.tap("下一题")
        // The second question takes typed input; it is the only text field on screen.
        compose.onNode(hasSetTextAction()).performTextReplacement("9")
        compose.tap("检查答案")
        compose.waitForText("回答错误")
        compose.waitForText("正确答案：10")
        compose.tap("提交")
        compose.waitForText("50%")
        compose.waitForText("1 / 2 题正确", substring = true)
        compose.tap("返回桌面")
        // One of two correct gives 50% on the result screen and +15 points on home.
        compose.waitForText("今日 15 / 60 分")
        compose.waitForText("1 / 2 题 · +15 分")
    }

    @Test
    fun anEnglishSetTakesTokensInTheOrderTapped() {
        StudyServer.signedUp()
        launchApp()
        compose.tap("英语")
        compose.tap("开始练习")
        compose.waitForText("英语综合 · 第 1 / 5 题")
        compose.tap("goes")
        compose.tap("检查答案")
        compose.tap("下一题")
        compose.tap("like")
        compose.waitForText("我的答案：like")
        compose.tap("清空")
        listOf("I", "like", "apples").forEach(compose::tap)
        compose.waitForText("我的答案：I like apples")
        compose.tap("检查答案")
        compose.waitForText("回答正确")
        compose.tap("下一题")
        compose.onNode(hasSetTextAction()).performTextReplacement("went")
        compose.tap("检查答案")
        compose.tap("下一题")
        compose.tap("You're welcome.")
        compose.tap("检查答案")
        compose.tap("下一题")
        compose.tap("is")
        compose.tap("检查答案")
        compose.tap("提交")
        // 100% requires every one of the five answers, including the untraced first one, to be
        // counted correct.
        compose.waitForText("100%")
        compose.waitForText("EXCELLENT WORK")
    }
}
