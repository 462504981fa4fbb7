/*
 * Provides Compose text fields for decimal and integer numbers that keep the typed text in local
 * state, separate from the caller's value. Each edit is checked against a regex, stored as text,
 * and reported through onValueChange only when it parses. While a field is focused, outside
 * changes to value are ignored; when focus leaves, the text is rewritten from value with the parse
 * and format helpers.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.KeyboardType
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.domain.model.AppLanguage
import java.util.Locale

/** Parse user-entered number with optional comma or dot as decimal separator. */
fun parseDecimalInput(text: String): Float? {
    // Commas become dots, so "12,5" parses as 12.5; empty text or a lone separator gives null
    // instead of a number.
    val normalized = text.trim().replace(',', '.')
    if (normalized.isEmpty() || normalized == "." || normalized == ",") return null
    return normalized.toFloatOrNull()
}

fun formatDecimalDisplay(value: Float, maxDecimals: Int = 1, separator: Char = '.'): String {
    // Zero and negative values show as an empty field. Locale.US always gives a dot, then trailing
    // zeros and the dot are stripped, so 80f with one decimal goes from "80.0" to "80".
    if (value <= 0f) return ""
    val formatted = when (maxDecimals) {
        0 -> value.toLong().toString()
        else -> "%.${maxDecimals}f".format(Locale.US, value).trimEnd('0').trimEnd('.')
    }
    return if (separator != '.') formatted.replace('.', separator) else formatted
}

/**
 * Accepts partial input such as "", "12," or "12.5": at most three digits, then an optional
 * separator with up to two digits.
 */
private val PARTIAL_DECIMAL = Regex("""^\d{0,3}([.,]\d{0,2})?$""")
private val PARTIAL_INT = Regex("""^\d{0,3}$""")

@Composable
fun DecimalInputField(
    value: Float,
    onValueChange: (Float) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    maxDecimals: Int = 1,
) {
    val decimalSeparator = if (LocalAppLanguage.current == AppLanguage.RU) ',' else '.'
    var text by remember { mutableStateOf(formatDecimalDisplay(value, maxDecimals, decimalSeparator)) }
    var isFocused by remember { mutableStateOf(false) }

    // The text is reset from value only while unfocused, so outside updates don't overwrite what
    // the user is typing.
    LaunchedEffect(value, decimalSeparator) {
        if (!isFocused) {
            text = formatDecimalDisplay(value, maxDecimals, decimalSeparator)
        }
    }

    OutlinedTextField(
        value = text,
        onValueChange = { newText ->
            if (newText.isEmpty() || newText.matches(PARTIAL_DECIMAL)) {
                // Edits that fail the regex keep the previous text; partial text like "12," is
                // kept but not reported.
                text = newText
                val parsed = parseDecimalInput(newText)
                if (parsed != null) onValueChange(parsed)
            }
        },
        modifier = modifier.onFocusChanged { state ->
            isFocused = state.isFocused
            if (!state.isFocused) {
                val parsed = parseDecimalInput(text)
                if (parsed != null) onValueChange(parsed)
                text = formatDecimalDisplay(value, maxDecimals, decimalSeparator)
            }
        },
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true,
    )
}

@Composable
fun IntegerInputField(
    value: Int,
    onValueChange: (Int) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    min: Int = 1,
    max: Int = 120,
) {
    var text by remember { mutableStateOf(if (value > 0) value.toString() else "") }
    var isFocused by remember { mutableStateOf(false) }

    LaunchedEffect(value) {
        if (!isFocused) {
            text = if (value > 0) value.toString() else ""
        }
    }

    OutlinedTextField(
        value = text,
        onValueChange = { newText ->
            if (newText.isEmpty() || newText.matches(PARTIAL_INT)) {
                text = newText
                // Out-of-range numbers are clamped before they are reported: typing "150" with max
                // 120 emits 120, while the field still shows "150" until focus leaves.
                newText.toIntOrNull()?.let { onValueChange(it.coerceIn(min, max)) }
            }
        },
        modifier = modifier.onFocusChanged { state ->
            isFocused = state.isFocused
            if (!state.isFocused) {
                text = if (value > 0) value.toString() else ""
            }
        },
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
}
