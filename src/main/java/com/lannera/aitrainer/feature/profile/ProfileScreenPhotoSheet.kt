/*
 * Fills the edit-photo sheet with a title, an avatar preview of the current photoUri and the
 * actions for it. Both buttons close the sheet by setting editPhoto to false. "Change" then
 * launches the photo picker, and the chosen Uri goes to whatever result callback the caller gave
 * that launcher. "Delete" asks the view model to remove the photo.
 */
package com.lannera.aitrainer.feature.profile

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppOutlinedButton
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.localization.localizedStringResource

@Composable
internal fun ColumnScope.ProfileScreenPhotoSheet(
    photoPicker: ManagedActivityResultLauncher<String, Uri?>,
    viewModel: ProfileViewModel,
    profileState: State<ProfileUiState>,
    editPhoto: MutableState<Boolean>,
) {
    Text(text = localizedStringResource(R.string.profile_photo_title), style = MaterialTheme.typography.titleMedium)
    Spacer(Modifier.height(16.dp))
    ProfileAvatarImage(photoUri = profileState.value.photoUri, size = 88.dp, modifier = Modifier.align(Alignment.CenterHorizontally))
    Spacer(Modifier.height(16.dp))
    PrimaryGradientButton(
        text = localizedStringResource(R.string.profile_photo_change),
        onClick = {
            editPhoto.value = false
            photoPicker.launch("image/*")
        },
        modifier = Modifier.fillMaxWidth()
    )
    // The delete button is offered only while a photo is set.
    if (profileState.value.photoUri != null) {
        Spacer(Modifier.height(8.dp))
        AppOutlinedButton(
            text = localizedStringResource(R.string.profile_photo_delete),
            onClick = {
                viewModel.deletePhoto()
                editPhoto.value = false
            },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
