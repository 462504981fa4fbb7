package com.lannera.aitrainer.core.localization

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * A dialog window composes with its own context, so the app language is provided again inside
 * every slot.
 */
@Composable
fun LocalizedAlertDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
) {
    val language = LocalAppLanguage.current
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = { ProvideAppLocale(language, confirmButton) },
        dismissButton = dismissButton?.let { slot -> { ProvideAppLocale(language, slot) } },
        title = title?.let { slot -> { ProvideAppLocale(language, slot) } },
        text = text?.let { slot -> { ProvideAppLocale(language, slot) } },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocalizedModalBottomSheet(
    onDismissRequest: () -> Unit,
    sheetState: SheetState = rememberModalBottomSheetState(),
    shape: Shape = BottomSheetDefaults.ExpandedShape,
    containerColor: Color = BottomSheetDefaults.ContainerColor,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The sheet has its own window too, so the language is provided again for its content.
    val language = LocalAppLanguage.current
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = sheetState,
        shape = shape,
        containerColor = containerColor,
    ) {
        ProvideAppLocale(language) { content() }
    }
}
