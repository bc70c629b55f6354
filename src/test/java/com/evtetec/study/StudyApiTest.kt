/*
 * Calls StudyApi directly, without UI. Failures must surface as StudyApiException carrying either
 * the server's message or a connection-error prefix. Mapped responses must fill the fields the app
 * reads, including answer locking after a repeat check and the session count after submit.
 */
package com.evtetec.study

import com.evtetec.study.data.StudyApi
import com.evtetec.study.data.StudyApiException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StudyApiTest {
    /**
     * The token is read from the given prefs whenever the client asks for it.
     */
    private fun api(prefs: com.evtetec.study.data.StudyPrefs) = StudyApi(StudyServer.url) { prefs.token }

    @Test
    fun failuresCarryTheServersMessageOrTheConnectionError() {
        val refused = assertThrows(StudyApiException::class.java) { StudyApi(StudyServer.url) { "" }.profile() }
        assertEquals("请先登录", refused.message)
        val down = assertThrows(StudyApiException::class.java) { StudyApi("http://127.0.0.1:1") { "" }.bootstrap() }
        assertTrue(down.message!!.startsWith("无法连接服务器："))
    }

    @Test
    fun mappersReadTheRenamedFields() {
        val api = api(StudyServer.signedUp())
        val bootstrap = api.bootstrap()
        // The seed data holds 3 provinces, 4 cities and 9 districts.
        assertEquals(listOf(3, 4, 9), listOf(bootstrap.provinceCount, bootstrap.cityCount, bootstrap.districtCount))
        assertFalse(bootstrap.ai.configured)
        assertEquals("人教版", api.profile().profile.mathLabel)
        val start = api.practice("math", "math", 1, 1, "勾股定理")
        val first = api.checkAnswer(start.session.id, start.questions[0].id, "5", 10)
        val again = api.checkAnswer(start.session.id, start.questions[0].id, "6", 10)
        // A second check on the same question returns the first verdict, correct even for "6",
        // with locked set.
        assertTrue(first.correct && !first.locked && again.correct && again.locked)
        // Even an empty answer list counts as one finished session.
        api.submit(start.session.id, emptyList(), 100)
        assertEquals(1, api.profile().home.sessionCount)
    }
}
