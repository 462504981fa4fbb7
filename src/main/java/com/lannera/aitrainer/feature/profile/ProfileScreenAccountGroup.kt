package com.lannera.aitrainer.feature.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource

/**
 * state is read during composition, so a change to photoUri or the subscription redraws these rows
 * without rebuilding the group.
 */
internal class ProfileScreenAccountGroup(
    private val profileSummary: String,
    private val onProfileDetails: () -> Unit,
    private val subscriptionTitle: String,
    private val subscriptionDetail: String,
    private val onSubscription: () -> Unit,
    private val state: State<ProfileUiState>,
    private val editPhoto: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The avatar has its own click, which only sets editPhoto to true and never calls
        // onProfileDetails.
        MenuSettingsRow(
            icon = Icons.Default.Person,
            title = localizedStringResource(R.string.profile_details_title),
            description = profileSummary,
            onClick = onProfileDetails,
            leading = {
                ProfileAvatarImage(
                    photoUri = state.value.photoUri,
                    size = 46.dp,
                    onClick = { editPhoto.value = true }
                )
            }
        )
        // Dividers sit only between rows, never after the last one.
        MenuSettingsDivider()
        // trailingActive follows isProActive on each recomposition.
        MenuSettingsRow(
            icon = Icons.Default.WorkspacePremium,
            title = subscriptionTitle,
            description = subscriptionDetail,
            onClick = onSubscription,
            trailingActive = state.value.subscription.isProActive
        )
    }
}
