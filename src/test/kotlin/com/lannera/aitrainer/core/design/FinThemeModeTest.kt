/*
 * Renders FinTrainerTheme in a Compose test and reads MaterialTheme's background colour out of the
 * composition. This shows which colour scheme each ThemeMode selects. The first test changes the
 * mode through snapshot state and waits for idle before each check. The second sets the
 * Robolectric night qualifier to show that SYSTEM follows the device setting.
 */
package com.lannera.aitrainer.core.design

import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.lannera.aitrainer.domain.model.ThemeMode
import com.lannera.aitrainer.hostedByComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class FinThemeModeTest {
    val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = hostedByComponentActivity(compose)

    /**
     * These are the backgrounds the tests expect from the light scheme and the dark scheme.
     */
    private val lightBackground = Color(0xFFF1F6F4)
    private val darkBackground = Color(0xFF070B0F)

    @Test
    fun themeModeSwitchesTheColorScheme() {
        // Keeping the mode in snapshot state means the reassignment below recomposes the theme
        // without calling setContent again.
        var mode by mutableStateOf(ThemeMode.LIGHT)
        // The content lambda writes the current background here on every composition, and
        // runOnIdle reads it after recomposition settles.
        var background = Color.Unspecified
        compose.setContent {
            FinTrainerTheme(mode) { background = MaterialTheme.colorScheme.background }
        }
        compose.runOnIdle { assertEquals(lightBackground, background) }

        mode = ThemeMode.DARK

        compose.runOnIdle { assertEquals(darkBackground, background) }
    }

    @Test
    @Config(qualifiers = "night")
    fun systemModeFollowsTheDeviceNightSetting() {
        var background = Color.Unspecified
        compose.setContent {
            FinTrainerTheme(ThemeMode.SYSTEM) { background = MaterialTheme.colorScheme.background }
        }
        compose.runOnIdle { assertEquals(darkBackground, background) }
    }
}
