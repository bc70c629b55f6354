/*
 * The app's start command (see README): Robolectric creates MainActivity as its host does, with the
 * server setting pointed at -Dstudy.server; the screen is written to target/app.png and its texts
 * are printed.
 */
package com.evtetec.study

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.graphics.Bitmap
import android.graphics.Canvas
import com.evtetec.study.data.StudyPrefs
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @get:Rule val compose = studyComposeRule()

    @Test
    fun run() {
        // Must run before launch so MainActivity reads this address; the value comes from the
        // -Dstudy.server JVM property.
        StudyPrefs(ApplicationProvider.getApplicationContext()).server = System.getProperty("study.server")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Either a province name (sign-up form) or a weekly board label (home) shows which screen
        // the kept token led to; the wait fails after 15 s if neither appears.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("北京市").fetchSemanticsNodes().isNotEmpty() ||
            compose.onAllNodesWithText("本周", substring = true).fetchSemanticsNodes().isNotEmpty() }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap matches the decor view's size; NATIVE graphics mode is needed for the
            // draw call to produce real pixels.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory, and the target folder must already
            // exist or opening the stream throws.
            File("target/app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Prints the semantics tree, so the screen's texts can be read without the image.
        println(compose.onRoot().printToString())
    }
}
