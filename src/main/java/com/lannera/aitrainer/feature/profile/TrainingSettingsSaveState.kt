/*
 * Pairs a saving flag with an optional TrainingSettingsError, where null means none.
 */
package com.lannera.aitrainer.feature.profile

data class TrainingSettingsSaveState(
    val saving: Boolean = false,
    val error: TrainingSettingsError? = null,
)
