/*
 * Builds the scaffold body, handing the wrapped content a modifier padded by the scaffold's inner
 * padding.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class MainScaffoldContent(
    private val content: @Composable (Modifier) -> Unit,
    private val current: String?,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        content(
        Modifier
            .padding(padding)
            .then(
                if (current == "history" || current == "history_tab" || current == "export_backup") {
                    Modifier.consumeWindowInsets(padding)
                } else {
                    Modifier
                }
            ),
    )
    }
}
