/*
 * Supplies the chosen app language to Compose. ProvideAppLocale publishes the language, and a
 * context whose resources use it, through composition locals. localizedStringResource reads the
 * language local and builds its own locale-specific resources, caching each lookup per language,
 * resource id and arguments.
 */
package com.lannera.aitrainer.core.localization

import android.content.res.Configuration

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import com.lannera.aitrainer.core.di.findComponentActivity
import com.lannera.aitrainer.domain.model.AppLanguage

import java.util.Locale

/**
 * The app language chosen in settings, provided by ProvideAppLocale. Outside a provider it is RU,
 * the app's default language.
 */
val LocalAppLanguage: ProvidableCompositionLocal<AppLanguage> = compositionLocalOf { AppLanguage.RU }

/**
 * A second name for the same composition local. The JvmName keeps its getter from clashing on the
 * JVM with the getter generated for LocalAppLanguage.
 */
@get:JvmName("getLocalAppLanguageAlias")
val localAppLanguage: ProvidableCompositionLocal<AppLanguage> = LocalAppLanguage

fun AppLanguage.toLocale(): Locale = when (this) {
    AppLanguage.RU -> Locale.forLanguageTag("ru")
    AppLanguage.EN -> Locale.forLanguageTag("en")
    // SYSTEM reads the JVM default at call time. Because ProvideAppLocale remembers the result per
    // language, a later change to the default is not seen until the language changes.
    AppLanguage.SYSTEM -> Locale.getDefault()
}

@Composable
fun ProvideAppLocale(language: AppLanguage, content: @Composable () -> Unit) {
    val current = LocalContext.current
    // When findComponentActivity returns null, the composition's current context is wrapped
    // instead.
    val activity = remember(current) { current.findComponentActivity() ?: current }
    val locale = remember(language) { language.toLocale() }
    // The wrapper is rebuilt only when the activity or the language changes, so content below
    // keeps a stable LocalContext between those changes.
    val localized = remember(activity, language) { LocaleContextWrapper(activity, locale) }
    CompositionLocalProvider(
        LocalContext provides localized,
        LocalAppLanguage provides language,
    ) {
        content()
    }
}

@Composable
fun localizedStringResource(@StringRes resId: Int, vararg formatArgs: Any): String {
    val language = LocalAppLanguage.current
    val context = LocalContext.current
    val activity = remember(context) { context.findComponentActivity() ?: context }
    // The arguments become a text cache key. Arguments with equal string forms share a cached
    // result, and so do lists that join the same way, such as ("a|b") and ("a", "b").
    val argumentKey = formatArgs.joinToString("|") { it.toString() }
    return remember(language, resId, argumentKey) {
        val configuration = Configuration(activity.resources.configuration)
        configuration.setLocale(language.toLocale())
        // A new configuration context is created on each cache miss, separate from the wrapper
        // that ProvideAppLocale supplies.
        val localized = activity.createConfigurationContext(configuration).resources
        if (formatArgs.isEmpty()) localized.getString(resId)
        else localized.getString(resId, *formatArgs)
    }
}
