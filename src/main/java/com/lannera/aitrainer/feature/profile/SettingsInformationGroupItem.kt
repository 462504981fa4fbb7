/*
 * Draws the information group as a lazy-list item: a localized title, then a MenuSettingsGroup
 * whose body builds SettingsInformationGroupContent from the same two callbacks and calls its
 * Content within the group's column receiver.
 */
package com.lannera.aitrainer.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource

internal class SettingsInformationGroupItem(
    private val onAccountSupport: () -> Unit,
    private val onAbout: () -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        MenuGroupTitle(localizedStringResource(R.string.settings_group_information))
        MenuSettingsGroup {
            SettingsInformationGroupContent(
                onAccountSupport = onAccountSupport,
                onAbout = onAbout
            ).apply { Content() }
        }
    }
}
