/*
 * Function object that passes a chosen theme mode to the view model, so the navigation host can
 * take a plain callback.
 */
package com.lannera.aitrainer

import com.lannera.aitrainer.domain.model.ThemeMode
import com.lannera.aitrainer.presentation.AppViewModel

internal class SetThemeAdapter(
    private val viewModel: AppViewModel,
) : (ThemeMode) -> Unit {
    // The returned Job is discarded.
    override fun invoke(mode: ThemeMode) {
        viewModel.setTheme(mode)
    }
}
