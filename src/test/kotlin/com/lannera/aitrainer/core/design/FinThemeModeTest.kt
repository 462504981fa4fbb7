package com.lannera.aitrainer.core.design

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.lannera.aitrainer.domain.model.ThemeMode
import org.junit.Assert.assertEquals
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class FinThemeModeTest {
    val compose = createAndroidComposeRule<ComponentActivity>()

    // The app manifest does not declare the bare ComponentActivity the rule launches.
    private val hostActivity = object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            shadowOf(context.packageManager)
                .addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(hostActivity).around(compose)

    private val lightBackground = Color(0xFFF1F6F4)
    private val darkBackground = Color(0xFF070B0F)

    @Test
    fun themeModeSwitchesTheColorScheme() {
        var mode by mutableStateOf(ThemeMode.LIGHT)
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
