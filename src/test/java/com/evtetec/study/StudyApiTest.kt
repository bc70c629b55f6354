package com.evtetec.study

import com.evtetec.study.data.StudyApi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StudyApiTest {
    @Test
    fun bootstrapMapsTheServersCountsAndLists() {
        val bootstrap = StudyApi(StudyServer.url) { "" }.bootstrap()
        println("BOOT $bootstrap")
        assertEquals(5, bootstrap.grades.size)
    }
}
