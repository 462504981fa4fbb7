/*
 * Resolves strings in an explicit app language outside Compose. It does this by creating a
 * configuration context whose locale comes from AppLanguage.toLocale.
 */
package com.lannera.aitrainer.core.localization

import android.content.Context
import android.content.res.Configuration

import androidx.annotation.StringRes

import com.lannera.aitrainer.domain.model.AppLanguage

/**
 * A new context is created on every call, and the receiver's configuration is left unchanged.
 */
fun Context.withAppLanguage(language: AppLanguage): Context {
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(language.toLocale())
    return createConfigurationContext(configuration)
}

/**
 * Calls the vararg overload only when arguments are present, so a string with no arguments is
 * returned as stored.
 */
fun Context.stringForLanguage(
    language: AppLanguage,
    @StringRes resId: Int,
    vararg args: Any,
): String {
    val localized = withAppLanguage(language)
    return if (args.isEmpty()) localized.getString(resId) else localized.getString(resId, *args)
}

/**
 * A non-extension form with a distinct JVM name, so callers can pass the context as an ordinary
 * argument.
 */
@JvmName("stringForLanguageOf")
fun stringForLanguage(
    context: Context,
    language: AppLanguage,
    @StringRes resId: Int,
    vararg args: Any,
): String = context.stringForLanguage(language, resId, *args)
