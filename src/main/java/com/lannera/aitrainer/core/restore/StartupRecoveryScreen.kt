/*
 * Renders the full-screen startup recovery status and shows a one-time toast for the restore
 * outcome. StartupRecoveryScreen maps a StartupRecoveryState to an optional spinner plus a
 * centered message. RestoreOutcomeNotification draws nothing and only watches the outcome held by
 * a RestoreEngine. It waits until ready is true and an outcome exists, then toasts once.
 */
package com.lannera.aitrainer.core.restore

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource

@Composable
fun StartupRecoveryScreen(state: StartupRecoveryState) {
    Surface(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier.fillMaxSize().padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Only the checking phase shows a spinner, and the other states show text alone.
                if (state == StartupRecoveryState.INITIALIZING) {
                    CircularProgressIndicator()
                }
                // Every state not matched here, READY included, falls through to the failed
                // message.
                val textRes = when (state) {
                    StartupRecoveryState.INITIALIZING -> R.string.startup_recovery_checking
                    StartupRecoveryState.RECOVERY_REQUIRED -> R.string.startup_recovery_required
                    else -> R.string.startup_recovery_failed
                }
                Text(
                    text = stringResource(textRes),
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/** Shows the restore outcome once as a toast when [ready] is true. */
@Composable
fun RestoreOutcomeNotification(engine: RestoreEngine, ready: Boolean) {
    val outcome by engine.outcome.collectAsState()
    // Saved across configuration changes, so recreating the activity does not toast the same
    // outcome again.
    var shown by rememberSaveable { mutableStateOf(false) }
    // Resolved on every recomposition, so a null outcome maps to the not-applied text, but the
    // effect below never shows it while outcome is null.
    val message = localizedStringResource(
        when (outcome) {
            "restore_success" -> R.string.backup_restore_success
            "restore_rolled_back" -> R.string.restore_rolled_back
            else -> R.string.restore_not_applied
        }
    )
    val context = LocalContext.current
    // Keyed on both inputs, so the effect reruns when readiness flips or a new outcome arrives.
    LaunchedEffect(ready, outcome) {
        if (ready && outcome != null && !shown) {
            // Set before showing, so a rerun of the effect cannot show a second toast.
            shown = true
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }
}
