package com.lannera.aitrainer.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource

internal class SettingsApplicationGroupItem(
    private val menuTypeLabel: String,
    private val showMenuType: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.Content() {
        MenuGroupTitle(localizedStringResource(R.string.settings_group_application))
        MenuSettingsGroup {
            // The caller's state object itself is handed on, not a copy of its current value.
            applicationMenuTypeContent(menuTypeLabel, showMenuType)
        }
    }
}
