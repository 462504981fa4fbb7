/*
 * Builds single-choice settings pages from a list of options, each a label, a selected flag and an
 * action, with dividers between them. `MenuNavigationTypeScreen` turns every `MenuNavigationType`
 * entry into such an option and marks the one equal to the current type. `SettingsHeader` picks
 * between a page title and a group title for the same string resource.
 */
package com.lannera.aitrainer.feature.profile

import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppScreenTitle
import com.lannera.aitrainer.core.design.compactStatusBarsPadding
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.subscription.MenuNavigationType

/** A page of single-choice rows: each option is its label, whether it is current, and its action. */
@Composable
internal fun SettingsChoicePage(
    title: String,
    options: List<Triple<String, Boolean, () -> Unit>>,
) {
    // Fills the screen and pads below the status bar, since this page is shown without a scaffold
    // of its own.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .compactStatusBarsPadding()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AppScreenTitle(title)
        MenuSettingsGroup {
            // A divider goes before each row except the first, so three options draw two dividers.
            options.forEachIndexed { index, (label, selected, onSelect) ->
                if (index > 0) MenuSettingsDivider()
                // The whole row is the tap target. Tapping the option that is already selected
                // still calls its action.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onSelect)
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                    // The check mark is decorative, so it has no content description. The selected
                    // state shows only visually.
                    if (selected) Icon(Icons.Default.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                }
            }
        }
    }
}

/** The menu-type selector of the Профиль hub; system back closes it without a change. */
@Composable
internal fun MenuNavigationTypeScreen(
    menuType: MenuNavigationType,
    onSelect: (MenuNavigationType) -> Unit,
    onBack: () -> Unit,
) {
    // Back calls `onBack` without calling `onSelect`, so the current type is kept.
    BackHandler(onBack = onBack)
    // Rows follow `MenuNavigationType.entries` order. Any type other than `BOTTOM_BAR` gets the
    // drawer label.
    SettingsChoicePage(
        title = localizedStringResource(R.string.settings_menu_type),
        options = MenuNavigationType.entries.map { type ->
            Triple(
                localizedStringResource(
                    if (type == MenuNavigationType.BOTTOM_BAR) R.string.settings_menu_bottom else R.string.settings_menu_drawer,
                ),
                type == menuType,
            ) { onSelect(type) }
        },
    )
}

/** Titles of the settings list. */
internal object SettingsOptionStrings {
    /**
     * A string resource id, not the text itself.
     */
    val MENU: Int = R.string.settings_title
}

/** Page title of the settings list, or a section title when [group] is set. */
@Composable
internal fun SettingsHeader(@StringRes title: Int, group: Boolean) {
    // The same resource renders as a group title inside a list, or as the page title on its own
    // page.
    if (group) MenuGroupTitle(localizedStringResource(title)) else AppScreenTitle(localizedStringResource(title))
}
