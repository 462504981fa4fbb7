/*
 * Shows three cards. The first holds the app description and a version line built from
 * BuildConfig's name and code. The second holds the sources text. The third holds a support button
 * labelled with the support address. Tapping the button copies that address to the clipboard and
 * shows a short toast, and the system back action calls onBack.
 */
package com.lannera.aitrainer.feature.profile

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.BuildConfig
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppOutlinedButton
import com.lannera.aitrainer.core.design.AppScreenTitle
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.ScrollingScreen
import com.lannera.aitrainer.core.localization.localizedStringResource

/**
 * The same constant is both the button label and the copied text, so the two always match.
 */
private const val SUPPORT_EMAIL = "support@app-support.example"

/** What the app is, its version, its sources and the support address, which a tap copies. */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // The toast text is resolved during composition, so the click handler only reads a ready
    // string.
    val copied = localizedStringResource(R.string.about_support_copied)

    // While this screen is composed, the system back action goes to onBack.
    BackHandler(onBack = onBack)
    ScrollingScreen {
        AppScreenTitle(localizedStringResource(R.string.about_app_title))
        GlassCard {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(localizedStringResource(R.string.about_app_description), style = MaterialTheme.typography.bodyMedium)
                // The version line shows the label, then the version name, then the version code
                // in parentheses.
                Text(
                    "${localizedStringResource(R.string.about_app_version)} ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        GlassCard {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(localizedStringResource(R.string.settings_sources_title), style = MaterialTheme.typography.titleSmall)
                Text(localizedStringResource(R.string.settings_sources_body), style = MaterialTheme.typography.bodyMedium)
            }
        }
        GlassCard {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(localizedStringResource(R.string.about_support), style = MaterialTheme.typography.titleSmall)
                // A click first puts the address on the clipboard as plain text, then confirms it
                // with a short toast.
                AppOutlinedButton(SUPPORT_EMAIL, {
                    clipboard.setText(AnnotatedString(SUPPORT_EMAIL))
                    Toast.makeText(context, copied, Toast.LENGTH_SHORT).show()
                }, Modifier.fillMaxWidth())
            }
        }
    }
}
