/*
 * Formats an expiry timestamp as a day.month.two-digit-year date, optionally prefixed with Russian
 * "до".
 */
package com.lannera.aitrainer.core.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ProExpiryFormatter {
    fun formatDate(millis: Long, locale: Locale = Locale.getDefault()): String {
        // A new formatter is built per call, using the default time zone.
        val fmt = SimpleDateFormat("dd.MM.yy", locale)
        return fmt.format(Date(millis))
    }

    fun formatUntil(millis: Long, locale: Locale = Locale.getDefault()): String =
        "до ${formatDate(millis, locale)}"
}
