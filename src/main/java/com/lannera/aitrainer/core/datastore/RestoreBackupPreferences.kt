/*
 * Copies the values restored from a backup into a DataStore preferences edit, with one key per
 * argument. A null argument leaves the stored key as it was. Strings for enum settings are written
 * only when they exactly match a constant name. JSON strings are written only when they are not
 * blank. The profile photo, energy reserve, account id, account email and recovery code instead
 * clear their key when null or blank, so no value from the old install survives where the backup
 * has none.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

import com.lannera.aitrainer.domain.export.AuthMethod
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.BackupFrequency
import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency
import com.lannera.aitrainer.domain.model.ThemeMode
import com.lannera.aitrainer.domain.subscription.MenuNavigationType

/**
 * Each argument is handled on its own, and nothing depends on the order of the writes, so one bad
 * field skips only that key.
 */
internal fun MutablePreferences.restoreBackupPreferences(
    loggedIn: Boolean?,
    onboardingDone: Boolean?,
    authMethod: String?,
    theme: String?,
    language: String?,
    healthConnected: Boolean?,
    menuType: String?,
    goalsMatrixJson: String?,
    planJson: String?,
    tipsJson: String?,
    scheduleJson: String?,
    measurementsJson: String?,
    notificationSettingsJson: String?,
    profilePhotoUri: String?,
    backupFrequency: String?,
    backupAutoEnabled: Boolean?,
    measurementReminderFrequency: String?,
    measurementPushEnabled: Boolean?,
    measurementPushHour: Int?,
    measurementPushMinute: Int?,
    measurementPushWeekday: Int?,
    googleDriveConnected: Boolean?,
    energyReserveJson: String?,
    accountId: String?,
    accountEmail: String?,
    accountCreatedAt: Long?,
    recoveryCode: String?
) {
    loggedIn?.let { this[UserPreferences.KEY_LOGGED_IN] = it }
    onboardingDone?.let { this[UserPreferences.KEY_ONBOARDING] = it }
    // Matching is exact and case-sensitive against the enum constant names. A lowercase form of a
    // valid name is dropped, and the old value stays.
    authMethod
        ?.takeIf { raw -> AuthMethod.values().any { method -> method.name == raw } }
        ?.let { this[UserPreferences.KEY_AUTH_METHOD] = it }
    theme
        ?.takeIf { raw -> ThemeMode.values().any { mode -> mode.name == raw } }
        ?.let { this[UserPreferences.KEY_THEME] = it }
    language
        ?.takeIf { raw -> AppLanguage.values().any { appLanguage -> appLanguage.name == raw } }
        ?.let { this[UserPreferences.KEY_LANGUAGE] = it }
    healthConnected?.let { this[UserPreferences.KEY_HEALTH] = it }
    menuType
        ?.takeIf { raw -> MenuNavigationType.values().any { type -> type.name == raw } }
        ?.let { this[UserPreferences.KEY_MENU_TYPE] = it }
    // A blank string counts as absent, so a stored JSON document is never replaced by an empty
    // one.
    goalsMatrixJson
        ?.takeIf { it.isNotBlank() }
        ?.let { this[UserPreferences.KEY_GOALS_MATRIX] = it }
    planJson
        ?.takeIf { it.isNotBlank() }
        ?.let { this[UserPreferences.KEY_PLAN] = it }
    tipsJson
        ?.takeIf { it.isNotBlank() }
        ?.let { this[UserPreferences.KEY_TIPS] = it }
    scheduleJson
        ?.takeIf { it.isNotBlank() }
        ?.let { this[UserPreferences.KEY_SCHEDULE] = it }
    measurementsJson
        ?.takeIf { it.isNotBlank() }
        ?.let { this[UserPreferences.KEY_MEASUREMENTS] = it }
    notificationSettingsJson
        ?.takeIf { it.isNotBlank() }
        ?.let { this[UserPreferences.KEY_NOTIFICATIONS] = it }

    // The assignment inside let yields Unit, which is non-null, so the elvis branch runs only when
    // the value is null or blank. In that case the key is removed, not kept.
    profilePhotoUri
        ?.takeIf { it.isNotBlank() }
        ?.let { this[UserPreferences.KEY_PROFILE_PHOTO] = it }
        ?: remove(UserPreferences.KEY_PROFILE_PHOTO)
    backupFrequency
        ?.takeIf { raw -> BackupFrequency.values().any { frequency -> frequency.name == raw } }
        ?.let { this[UserPreferences.KEY_BACKUP_FREQUENCY] = it }
    backupAutoEnabled?.let { this[UserPreferences.KEY_BACKUP_AUTO] = it }
    measurementReminderFrequency
        ?.takeIf { raw ->
            MeasurementReminderFrequency.values().any { frequency -> frequency.name == raw }
        }
        ?.let { this[UserPreferences.KEY_MEASUREMENT_FREQUENCY] = it }
    measurementPushEnabled?.let { this[UserPreferences.KEY_MEASUREMENT_PUSH] = it }
    measurementPushHour?.let { this[UserPreferences.KEY_MEASUREMENT_PUSH_HOUR] = it }
    measurementPushMinute?.let { this[UserPreferences.KEY_MEASUREMENT_PUSH_MINUTE] = it }
    measurementPushWeekday?.let {
        // The weekday is clamped into the range 1 to 7. For example, 0 is stored as 1 and 9 is
        // stored as 7.
        this[UserPreferences.KEY_MEASUREMENT_PUSH_WEEKDAY] = it.coerceIn(1, 7)
    }
    googleDriveConnected?.let { this[UserPreferences.KEY_GOOGLE_DRIVE_CONNECTED] = it }
    energyReserveJson
        ?.takeIf { it.isNotBlank() }
        ?.let { this[UserPreferences.KEY_ENERGY_RESERVE] = it }
        ?: remove(UserPreferences.KEY_ENERGY_RESERVE)
    accountId
        ?.takeIf { it.isNotBlank() }
        ?.let { this[UserPreferences.KEY_ACCOUNT_ID] = it }
        ?: remove(UserPreferences.KEY_ACCOUNT_ID)
    accountEmail
        ?.takeIf { it.isNotBlank() }
        ?.let { this[UserPreferences.KEY_ACCOUNT_EMAIL] = it }
        ?: remove(UserPreferences.KEY_ACCOUNT_EMAIL)
    // A null creation time keeps whatever timestamp is already stored.
    accountCreatedAt?.let { this[UserPreferences.KEY_ACCOUNT_CREATED] = it }
    recoveryCode
        ?.takeIf { it.isNotBlank() }
        ?.let { this[UserPreferences.KEY_RECOVERY_CODE] = it }
        ?: remove(UserPreferences.KEY_RECOVERY_CODE)
}
