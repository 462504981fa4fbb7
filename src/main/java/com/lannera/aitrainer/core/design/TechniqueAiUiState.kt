/*
 * Holds a loading flag, an optional technique analysis result and an optional string resource id
 * for a message.
 */
package com.lannera.aitrainer.core.design

import androidx.annotation.StringRes
import com.lannera.aitrainer.domain.ai.AiTechniqueAnalysisResult

data class TechniqueAiUiState(
    val isLoading: Boolean = false,
    val result: AiTechniqueAnalysisResult? = null,
    @StringRes val messageRes: Int? = null
)
