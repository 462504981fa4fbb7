/*
 * Describes one technique mistake; risk and recommendation default to empty strings.
 */
package com.lannera.aitrainer.domain.ai

data class AiTechniqueMistake(
    val issue: String,
    val risk: String = "",
    val recommendation: String = "",
)
