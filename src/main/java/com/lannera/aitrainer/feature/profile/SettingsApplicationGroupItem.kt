package com.lannera.aitrainer.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource

internal class SettingsApplicationGroupItem(
    private val menuTypeLabel: String,
    private val onMenuType: () -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        MenuGroupTitle(localizedStringResource(R.string.settings_group_application))
        MenuSettingsGroup {
            // The caller's callback itself is handed on, so the row opens the caller's selector.
            SettingsMenuTypeRow(menuTypeLabel, onMenuType)
        }
    }
}
