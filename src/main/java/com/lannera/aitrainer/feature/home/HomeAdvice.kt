/*
 * Immutable value grouping a training session's place, length, target muscles and pain and effort
 * flags.
 */
package com.lannera.aitrainer.feature.home

import com.lannera.aitrainer.domain.model.AiTip
import com.lannera.aitrainer.domain.model.TrainingPlace

/**
 * Tips default to an empty list, so they can be left out when constructing this.
 */
data class HomeAdvice(
    val place: TrainingPlace,
    val durationMin: Int,
    val muscles: String,
    val hasPain: Boolean,
    val highRpe: Boolean,
    val tips: List<AiTip> = emptyList()
)
