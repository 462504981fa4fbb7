/*
 * Names exactly three analysis sources, with no fields or behaviour attached.
 */
package com.lannera.aitrainer.domain.ai

enum class AnalysisSource {
    LOCAL,
    AI,
    FALLBACK,
}
