/*
 * A single menu-type settings row that opens the selector through onMenuType and shows a label
 * supplied by the caller as its subtitle.
 */
package com.lannera.aitrainer.feature.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ViewDay
import androidx.compose.runtime.Composable
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource

@Composable
internal fun ColumnScope.SettingsMenuTypeRow(menuTypeLabel: String, onMenuType: () -> Unit) {
    MenuSettingsRow(icon = Icons.Default.ViewDay, title = localizedStringResource(R.string.settings_menu_type), subtitle = menuTypeLabel, onClick = onMenuType)
}
