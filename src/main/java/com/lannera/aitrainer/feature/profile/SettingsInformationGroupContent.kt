/*
 * Renders the rows of the information settings group: a support row and an about row, each with an
 * icon and a localized title and subtitle, separated by a divider. Taps go straight to the
 * constructor's two callbacks.
 */
package com.lannera.aitrainer.feature.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.runtime.Composable
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource

internal class SettingsInformationGroupContent(
    private val onAccountSupport: () -> Unit,
    private val onAbout: () -> Unit
) {
    /**
     * As a ColumnScope extension, it can only be called where a column receiver is in scope, as
     * inside the group item's MenuSettingsGroup body.
     */
    @Composable
    fun ColumnScope.Content() {
        MenuSettingsRow(Icons.Default.SupportAgent, localizedStringResource(R.string.settings_account_security), localizedStringResource(R.string.settings_account_support_subtitle), onAccountSupport)
        MenuSettingsDivider()
        MenuSettingsRow(Icons.Default.Info, localizedStringResource(R.string.about_app_menu), localizedStringResource(R.string.settings_about_subtitle), onAbout)
    }
}
