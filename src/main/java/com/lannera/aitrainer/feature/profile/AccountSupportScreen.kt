/*
 * Builds the account and security screen: a scrollable card of actions over the app background,
 * plus a password dialog shown on demand. Password changes and support-log sending go through
 * SettingsViewModel, while the deletion and privacy entries go through openAccountLegalLink. Each
 * of these actions is given a fallback callback that shows a toast. The dialog's visibility lives
 * in local remembered state: the change-password button sets it, and dismissal or a successful
 * change clears it.
 */
package com.lannera.aitrainer.feature.profile

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppOutlinedButton
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.ScreenBackground
import com.lannera.aitrainer.core.design.compactStatusBarsPadding
import com.lannera.aitrainer.core.localization.localizedStringResource

@Composable
fun AccountSupportScreen(
    onBack: () -> Unit,
    model: SettingsViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // The messages are resolved here, during composition, because they are shown from click and
    // result callbacks that run outside composition.
    val noEmailApp = localizedStringResource(R.string.settings_no_email_app)
    val noBrowser = localizedStringResource(R.string.search_no_browser)
    val passwordSaved = localizedStringResource(R.string.settings_password_saved)
    val serviceUnavailable = localizedStringResource(R.string.settings_service_unavailable)
    var passwordOpen by remember { mutableStateOf(false) }

    // While this screen is composed, system back goes to onBack.
    BackHandler(onBack = onBack)
    ScreenBackground {
        // The padding comes after verticalScroll, so it applies inside the scrolled content and
        // moves with it. The status bar inset is applied before the scroll and stays fixed.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .compactStatusBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(localizedStringResource(R.string.settings_account_security), style = MaterialTheme.typography.headlineMedium)
            GlassCard(Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    PrimaryGradientButton(localizedStringResource(R.string.settings_change_password), { passwordOpen = true })
                    AppOutlinedButton(
                        localizedStringResource(R.string.settings_send_log_support),
                        { model.sendSupportLog(context) { Toast.makeText(context, noEmailApp, Toast.LENGTH_LONG).show() } },
                        Modifier.fillMaxWidth(),
                    )
                    AppOutlinedButton(
                        localizedStringResource(R.string.profile_delete_account),
                        { openAccountLegalLink(context, AccountLegalLink.DELETION) { Toast.makeText(context, noBrowser, Toast.LENGTH_SHORT).show() } },
                        Modifier.fillMaxWidth(),
                    )
                    AppOutlinedButton(
                        localizedStringResource(R.string.profile_privacy_policy),
                        { openAccountLegalLink(context, AccountLegalLink.PRIVACY) { Toast.makeText(context, noBrowser, Toast.LENGTH_SHORT).show() } },
                        Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }

    // The dialog is composed after the background, and only while passwordOpen is true. Dismissing
    // it sets the flag back to false.
    if (passwordOpen) {
        ChangePasswordDialog(
            onDismiss = { passwordOpen = false },
            onSubmit = { current, new, onError ->
                model.changePassword(current, new) { result ->
                    if (result.isSuccess) {
                        // Only a successful result shows this toast and closes the dialog.
                        Toast.makeText(context, passwordSaved, Toast.LENGTH_SHORT).show()
                        passwordOpen = false
                    }
                    // A failed result leaves the dialog open and hands it a message. If the
                    // exception's message is null or blank, such as "", the text falls back to
                    // serviceUnavailable. On success, exceptionOrNull is null and nothing is
                    // reported.
                    result.exceptionOrNull()?.let { onError(it.message?.takeIf(String::isNotBlank) ?: serviceUnavailable) }
                }
            },
        )
    }
}
