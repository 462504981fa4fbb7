package com.lannera.aitrainer.core.design

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Класс размера окна (M3): COMPACT, MEDIUM, EXPANDED. */
enum class WindowSizeClass { COMPACT, MEDIUM, EXPANDED }

/** Size class of the current window width, by the M3 breakpoints 600 dp and 840 dp. */
@Composable
fun rememberWindowSizeClass(): WindowSizeClass {
    val widthDp = LocalConfiguration.current.screenWidthDp
    return remember(widthDp) {
        when {
            widthDp < 600 -> WindowSizeClass.COMPACT
            widthDp < 840 -> WindowSizeClass.MEDIUM
            else -> WindowSizeClass.EXPANDED
        }
    }
}

/** Width limit for screen content; unspecified on compact windows, where content fills the width. */
@Composable
fun contentMaxWidth(): Dp = when (rememberWindowSizeClass()) {
    WindowSizeClass.COMPACT -> Dp.Unspecified
    WindowSizeClass.MEDIUM -> 600.dp
    WindowSizeClass.EXPANDED -> 720.dp
}
