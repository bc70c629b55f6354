/*
 * The app's one colour set and the MaterialTheme built from it.
 */
package com.evtetec.study.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Widgets read these colours directly as well as through the theme, so a change here alters both.
 */
object StudyColors {
    val blue = Color(0xFF2F6BFF)
    val blueSoft = Color(0xFFE8F0FF)
    val muted = Color(0xFF7D8699)
    val ink = Color(0xFF1B2233)
    val inkSoft = Color(0xFF3A4457)
    val line = Color(0xFFE3E7EF)
    val soft = Color(0xFFF1F3F8)
    val green = Color(0xFF1FA774)
    val mintDeep = Color(0xFF0E8A6A)
    val panel = Color.White
}

@Composable
fun StudyTheme(content: @Composable () -> Unit) {
    // Only the listed roles are set, and the rest keep lightColorScheme defaults; the soft page
    // background with a white surface lets panels stand out.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = StudyColors.blue,
            onPrimary = Color.White,
            background = StudyColors.soft,
            surface = StudyColors.panel,
            onBackground = StudyColors.ink,
            onSurface = StudyColors.ink,
            outline = StudyColors.line,
        ),
        content = content,
    )
}
