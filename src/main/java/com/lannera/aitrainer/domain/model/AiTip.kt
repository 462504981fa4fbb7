/*
 * Holds a tip's text and a separate explanation, both required non-null strings.
 */
package com.lannera.aitrainer.domain.model

data class AiTip(
    val text: String,
    val explanation: String
)
