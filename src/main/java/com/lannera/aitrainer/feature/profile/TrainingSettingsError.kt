/*
 * Lists the error cases that TrainingSettingsSaveState.error can hold.
 */
package com.lannera.aitrainer.feature.profile

enum class TrainingSettingsError { ACTIVE, MISSING_PROFILE, MISSING_PLAN, SAVE_FAILED }
