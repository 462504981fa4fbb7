package com.lannera.aitrainer.feature.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource

/**
 * The group is built on each composition from the current state, so a change to photoUri or the
 * subscription redraws these rows.
 */
internal class ProfileScreenAccountGroup(
    private val profileSummary: String,
    private val onProfileDetails: () -> Unit,
    private val subscriptionTitle: String,
    private val subscriptionDetail: String,
    private val onSubscription: () -> Unit,
    private val state: ProfileUiState,
    private val onEditPhotoChange: (Boolean) -> Unit
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The avatar has its own click, which only opens the photo sheet and never calls
        // onProfileDetails.
        MenuSettingsRow(
            icon = Icons.Default.Person,
            title = localizedStringResource(R.string.profile_details_title),
            subtitle = profileSummary,
            onClick = onProfileDetails,
            leading = {
                ProfileAvatarImage(
                    photoUri = state.photoUri,
                    size = 46.dp,
                    onClick = { onEditPhotoChange(true) }
                )
            }
        )
        // Dividers sit only between rows, never after the last one.
        MenuSettingsDivider()
        // trailingActive follows isProActive on each recomposition.
        MenuSettingsRow(
            icon = Icons.Default.WorkspacePremium,
            title = subscriptionTitle,
            subtitle = subscriptionDetail,
            onClick = onSubscription,
            trailingActive = state.subscription.isProActive
        )
    }
}
