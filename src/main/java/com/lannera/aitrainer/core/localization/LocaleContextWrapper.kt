/*
 * A context wrapper that delegates everything to its base, except resources, which it serves in
 * the given locale.
 */
package com.lannera.aitrainer.core.localization

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources

import java.util.Locale

class LocaleContextWrapper(
    base: Context,
    locale: Locale,
) : ContextWrapper(base) {
    /**
     * Built once when the wrapper is created. A later configuration change on the base does not
     * reach these resources.
     */
    private val localizedResources: Resources = base
        .createConfigurationContext(
            Configuration(base.resources.configuration).apply { setLocale(locale) },
        )
        .resources

    override fun getResources(): Resources = localizedResources
}
