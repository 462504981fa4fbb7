/*
 * Single activity that shows a recovery screen until the startup barrier reports READY, then
 * builds the app UI with locale and theme taken from AppViewModel state. Launch and new intents
 * are turned into flags on PendingDeepLink, which is handed to the navigation host. Schedule setup
 * is reached through a Provider, so its object is created only when first requested.
 */
package com.lannera.aitrainer

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.core.design.FinTrainerTheme
import com.lannera.aitrainer.core.localization.ProvideAppLocale
import com.lannera.aitrainer.core.restore.RestoreEngine
import com.lannera.aitrainer.core.restore.StartupRecoveryBarrier
import com.lannera.aitrainer.core.restore.StartupRecoveryScreen
import com.lannera.aitrainer.core.restore.StartupRecoveryState
import com.lannera.aitrainer.core.scheduler.ScheduleBootstrap
import com.lannera.aitrainer.navigation.PendingDeepLink
import com.lannera.aitrainer.presentation.AppViewModel
import com.lannera.aitrainer.presentation.ReportHolder
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import javax.inject.Provider

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var startupBarrier: StartupRecoveryBarrier
    @Inject lateinit var restoreEngine: Provider<RestoreEngine>
    /**
     * ScheduleStarter calls get() on this only when the navigation host invokes its bootstrap
     * callback.
     */
    @Inject lateinit var scheduleBootstrap: Provider<ScheduleBootstrap>
    @Inject lateinit var reportHolder: ReportHolder
    @Inject lateinit var pendingDeepLink: PendingDeepLink

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so deep-link flags are recorded before any UI is composed.
        handleIntent(intent)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.auto(android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT),
        )
        setContent {
            // collectAsState recomposes this block each time the barrier state changes.
            val recoveryState by startupBarrier.state.collectAsState()
            if (recoveryState != StartupRecoveryState.READY) {
                MaterialTheme {
                    StartupRecoveryScreen(recoveryState)
                }
                // Returning early means AppViewModel and the navigation host are not created until
                // the barrier reaches READY.
                return@setContent
            }

            val appViewModel: AppViewModel = hiltViewModel()
            val appState = appViewModel.uiState.collectAsState()

            ProvideAppLocale(language = appState.value.language) {
                FinTrainerTheme(appState.value.themeMode) {
                    MainSurface(this, appViewModel, appState)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent return the newest one rather than
        // the launch intent.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Each check is independent and only sets flags, never clears them, so an intent with no
     * matching extras leaves earlier pending flags in place. If an intent carries
     * open_subscription and also a payment return link, markOpenSubscription is called twice and
     * the later call passes paymentReturn = true.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent?.getBooleanExtra("open_measurements", false) == true) {
            pendingDeepLink.openMeasurements = true
        }
        if (intent?.getBooleanExtra("open_subscription", false) == true) {
            pendingDeepLink.markOpenSubscription(paymentReturn = false)
        }
        val data = intent?.data
        if (PaymentReturnLink.matches(data?.scheme, data?.host, data?.path)) {
            pendingDeepLink.markOpenSubscription(paymentReturn = true)
        }
    }
}
