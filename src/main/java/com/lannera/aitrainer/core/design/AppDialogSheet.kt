/*
 * Wraps dialog content in a single rounded, bordered column that is at most 560 dp wide, using the
 * shared glass corner and padding values.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.core.localization.ProvideAppLocale

/**
 * Dialog on a rounded glass sheet. Tapping outside or back calls [onDismiss]. The dialog window has
 * its own context, so the app language is provided again inside it.
 */
@Composable
fun AppDialogSheet(
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The language is captured from the caller's composition before Dialog opens. This captured
    // value is what ProvideAppLocale applies again below.
    val language = LocalAppLanguage.current
    Dialog(onDismissRequest = onDismiss) {
        ProvideAppLocale(language) {
            val shape = RoundedCornerShape(GlassCorner)
            // fillMaxWidth followed by widthIn sets the width: on a narrow window the sheet takes
            // the dialog's full width, and on a wide one it stops at 560 dp. clip comes before
            // background so the fill follows the rounded shape, and the border is drawn with that
            // same shape.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 560.dp)
                    .clip(shape)
                    .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                    .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f), shape)
                    .padding(GlassPadding),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
                content = content,
            )
        }
    }
}
