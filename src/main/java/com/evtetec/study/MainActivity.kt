/*
 * Android entry activity: turns on edge-to-edge drawing, then sets the StudyApp composable as the
 * whole screen content.
 */
package com.evtetec.study

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so the composed UI is laid out edge to edge.
        enableEdgeToEdge()
        setContent { StudyApp() }
    }
}
