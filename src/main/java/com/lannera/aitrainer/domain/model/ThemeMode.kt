/*
 * Three theme choices; values() returns them as SYSTEM, LIGHT, DARK.
 */
package com.lannera.aitrainer.domain.model

enum class ThemeMode {
    SYSTEM,
    LIGHT,
    DARK,
}
