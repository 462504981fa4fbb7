/*
 * Function object that forwards a chosen language to the view model, so the navigation host can
 * take a plain callback.
 */
package com.lannera.aitrainer

import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.presentation.AppViewModel

internal class SetLanguageAdapter(
    private val viewModel: AppViewModel,
) : (AppLanguage) -> Unit {
    override fun invoke(language: AppLanguage) = viewModel.setLanguage(language)
}
