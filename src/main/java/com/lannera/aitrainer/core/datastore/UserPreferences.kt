package com.lannera.aitrainer.core.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.lannera.aitrainer.core.backup.BackupClaim
import com.lannera.aitrainer.core.restore.RestorePreferenceImage
import com.lannera.aitrainer.domain.export.AuthMethod
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.BackupDestination
import com.lannera.aitrainer.domain.model.BackupFrequency
import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency
import com.lannera.aitrainer.domain.model.ThemeMode
import com.lannera.aitrainer.domain.subscription.MenuNavigationType
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Only one instance exists per process, so every flow and every edit below goes through the same
 * DataStore.
 */
@Singleton
class UserPreferences(
    private val dataStore: DataStore<Preferences>,
) {
    /**
     * Hilt builds the instance through this constructor from the application context. The primary
     * constructor takes any DataStore, so a caller can supply its own store.
     */
    @Inject
    constructor(@ApplicationContext context: Context) : this(context.dataStore)

    /**
     * Each flow re-emits on every change to the store, including changes to unrelated keys. A key
     * that was never written or was removed reads as the default shown, or as null.
     */
    val isLoggedIn: Flow<Boolean> = dataStore.data.map { it[KEY_LOGGED_IN] ?: false }
    val onboardingDone: Flow<Boolean> = dataStore.data.map { it[KEY_ONBOARDING] ?: false }
    /**
     * A stored name that matches no ThemeMode constant is treated as missing, so valueOf cannot
     * throw IllegalArgumentException and the value falls back to DARK. The other enum flows follow
     * the same rule with their own defaults or null.
     */
    val themeMode: Flow<ThemeMode> = dataStore.data.map {
        it[KEY_THEME]?.takeIfEnum<ThemeMode>()?.let { name -> ThemeMode.valueOf(name) } ?: ThemeMode.DARK
    }
    val language: Flow<AppLanguage> = dataStore.data.map {
        it[KEY_LANGUAGE]?.takeIfEnum<AppLanguage>()?.let { name -> AppLanguage.valueOf(name) } ?: AppLanguage.RU
    }
    val healthConnected: Flow<Boolean> = dataStore.data.map { it[KEY_HEALTH] ?: false }
    val subscriptionTier: Flow<String?> = dataStore.data.map { it[KEY_SUBSCRIPTION] }
    val authMethod: Flow<AuthMethod?> = dataStore.data.map {
        it[KEY_AUTH_METHOD]?.takeIfEnum<AuthMethod>()?.let { name -> AuthMethod.valueOf(name) }
    }
    val goalsMatrixJson: Flow<String?> = dataStore.data.map { it[KEY_GOALS_MATRIX] }
    val planJson: Flow<String?> = dataStore.data.map { it[KEY_PLAN] }
    val tipsJson: Flow<String?> = dataStore.data.map { it[KEY_TIPS] }
    val scheduleJson: Flow<String?> = dataStore.data.map { it[KEY_SCHEDULE] }
    val menuNavigationType: Flow<MenuNavigationType?> =
        dataStore.data.map {
            it[KEY_MENU_TYPE]?.takeIfEnum<MenuNavigationType>()?.let { name -> MenuNavigationType.valueOf(name) }
        }
    val proExpiresAt: Flow<Long?> = dataStore.data.map { it[KEY_PRO_EXPIRES] }
    val measurementsJson: Flow<String?> = dataStore.data.map { it[KEY_MEASUREMENTS] }
    val accountId: Flow<String?> = dataStore.data.map { it[KEY_ACCOUNT_ID] }
    val accountEmail: Flow<String?> = dataStore.data.map { it[KEY_ACCOUNT_EMAIL] }
    val accountCreatedAt: Flow<Long?> = dataStore.data.map { it[KEY_ACCOUNT_CREATED] }
    val accessToken: Flow<String?> = dataStore.data.map { it[KEY_ACCESS_TOKEN] }
    val tokenType: Flow<String?> = dataStore.data.map { it[KEY_TOKEN_TYPE] }
    val tokenExpiresIn: Flow<Long?> = dataStore.data.map { it[KEY_TOKEN_EXPIRES_IN] }
    val tokenSavedAt: Flow<Long?> = dataStore.data.map { it[KEY_TOKEN_SAVED_AT] }
    val backendUserId: Flow<String?> = dataStore.data.map { it[KEY_BACKEND_USER_ID] }
    val backendUserEmail: Flow<String?> = dataStore.data.map { it[KEY_BACKEND_USER_EMAIL] }
    val backendTariff: Flow<String?> = dataStore.data.map { it[KEY_BACKEND_TARIFF] }
    val backendAuthProvider: Flow<String?> = dataStore.data.map { it[KEY_BACKEND_AUTH_PROVIDER] }
    val backendBlocked: Flow<Boolean> = dataStore.data.map { it[KEY_BACKEND_BLOCKED] ?: false }
    val backendEmailVerifiedAt: Flow<String?> = dataStore.data.map { it[KEY_BACKEND_EMAIL_VERIFIED_AT] }
    val backendLastLoginAt: Flow<String?> = dataStore.data.map { it[KEY_BACKEND_LAST_LOGIN_AT] }
    val backendSubscriptionStatus: Flow<String?> = dataStore.data.map { it[KEY_BACKEND_SUBSCRIPTION_STATUS] }
    val recoveryCode: Flow<String?> = dataStore.data.map { it[KEY_RECOVERY_CODE] }
    val notificationSettingsJson: Flow<String?> = dataStore.data.map { it[KEY_NOTIFICATIONS] }
    val profilePhotoUri: Flow<String?> = dataStore.data.map { it[KEY_PROFILE_PHOTO] }
    val backupFrequency: Flow<BackupFrequency> = dataStore.data.map {
        it[KEY_BACKUP_FREQUENCY]?.takeIfEnum<BackupFrequency>()?.let { name -> BackupFrequency.valueOf(name) }
            ?: BackupFrequency.OFF
    }
    val backupAutoEnabled: Flow<Boolean> = dataStore.data.map { it[KEY_BACKUP_AUTO] ?: false }
    val backupDestination: Flow<BackupDestination> = dataStore.data.map {
        it[KEY_BACKUP_DESTINATION]?.takeIfEnum<BackupDestination>()?.let { name -> BackupDestination.valueOf(name) }
            ?: BackupDestination.APP_INTERNAL
    }
    val backupTreeUri: Flow<String?> = dataStore.data.map { it[KEY_BACKUP_TREE_URI] }
    val backupTreeName: Flow<String?> = dataStore.data.map { it[KEY_BACKUP_TREE_NAME] }
    val lastBackupStatus: Flow<String?> = dataStore.data.map { it[KEY_LAST_BACKUP_STATUS] }
    val lastBackupAttemptAtMillis: Flow<Long?> = dataStore.data.map { it[KEY_LAST_BACKUP_ATTEMPT_AT] }
    val lastBackupAtMillis: Flow<Long?> = dataStore.data.map { it[KEY_LAST_BACKUP_AT] }
    val lastBackupPath: Flow<String?> = dataStore.data.map { it[KEY_LAST_BACKUP_PATH] }
    val measurementReminderFrequency: Flow<MeasurementReminderFrequency> = dataStore.data.map {
        it[KEY_MEASUREMENT_FREQUENCY]?.takeIfEnum<MeasurementReminderFrequency>()
            ?.let { name -> MeasurementReminderFrequency.valueOf(name) }
            ?: MeasurementReminderFrequency.OFF
    }
    val measurementPushEnabled: Flow<Boolean> = dataStore.data.map { it[KEY_MEASUREMENT_PUSH] ?: false }
    /**
     * The hour has no default, so null means no push time has been chosen, while the minute falls
     * back to 0.
     */
    val measurementPushHour: Flow<Int?> = dataStore.data.map { it[KEY_MEASUREMENT_PUSH_HOUR] }
    val measurementPushMinute: Flow<Int> = dataStore.data.map { it[KEY_MEASUREMENT_PUSH_MINUTE] ?: 0 }
    val measurementPushWeekday: Flow<Int?> = dataStore.data.map { it[KEY_MEASUREMENT_PUSH_WEEKDAY] }
    val googleDriveConnected: Flow<Boolean> = dataStore.data.map { it[KEY_GOOGLE_DRIVE_CONNECTED] ?: false }
    val energyReserveJson: Flow<String?> = dataStore.data.map { it[KEY_ENERGY_RESERVE] }
    val paymentCatalogJson: Flow<String?> = dataStore.data.map { it[KEY_PAYMENT_CATALOG] }
    val pendingPaymentId: Flow<String?> = dataStore.data.map { it[KEY_PENDING_PAYMENT_ID] }
    val pendingPaymentStatus: Flow<String?> = dataStore.data.map { it[KEY_PENDING_PAYMENT_STATUS] }

    data class CloudBackupSummary(val atMillis: Long?, val status: String?, val attemptAtMillis: Long?)

    val cloudBackupSummary: Flow<CloudBackupSummary> = dataStore.data.map {
        CloudBackupSummary(
            it[KEY_CLOUD_BACKUP_AT], it[KEY_CLOUD_BACKUP_STATUS], it[KEY_CLOUD_BACKUP_ATTEMPT],
        )
    }

    // Snapshot of the current preferences as a restore image.
    internal suspend fun captureRestorePreferences(): JSONObject =
        RestorePreferenceImage.capture(dataStore.data.first())

    /**
     * validate runs before the edit starts, so an invalid image throws JSONException before
     * anything is written. The replacement itself runs inside one edit, so observers see either
     * the old set of preferences or the new one, never a mix.
     */
    @Throws(JSONException::class)
    internal suspend fun replaceRestorePreferences(
        image: JSONObject,
        checkpoint: () -> Unit = {},
    ) {
        RestorePreferenceImage.validate(image)
        dataStore.edit { RestorePreferenceImage.replaceEdit(it, image, checkpoint) }
    }

    suspend fun setLoggedIn(value: Boolean) = dataStore.edit { it[KEY_LOGGED_IN] = value }
    suspend fun setOnboardingDone(value: Boolean) = dataStore.edit { it[KEY_ONBOARDING] = value }
    suspend fun setTheme(mode: ThemeMode) = dataStore.edit { it[KEY_THEME] = mode.name }
    suspend fun setLanguage(lang: AppLanguage) = dataStore.edit { it[KEY_LANGUAGE] = lang.name }
    suspend fun setHealthConnected(value: Boolean) = dataStore.edit { it[KEY_HEALTH] = value }
    suspend fun setAuthMethod(method: AuthMethod?) = dataStore.edit {
        if (method == null) it.remove(KEY_AUTH_METHOD) else it[KEY_AUTH_METHOD] = method.name
    }
    suspend fun setGoalsMatrixJson(json: String?) = dataStore.edit {
        if (json == null) it.remove(KEY_GOALS_MATRIX) else it[KEY_GOALS_MATRIX] = json
    }
    suspend fun setPlanJson(json: String?) = dataStore.edit {
        if (json == null) it.remove(KEY_PLAN) else it[KEY_PLAN] = json
    }
    suspend fun setTipsJson(json: String?) = dataStore.edit {
        if (json == null) it.remove(KEY_TIPS) else it[KEY_TIPS] = json
    }
    suspend fun setScheduleJson(json: String?) = dataStore.edit {
        if (json == null) it.remove(KEY_SCHEDULE) else it[KEY_SCHEDULE] = json
    }
    suspend fun setMenuNavigationType(type: MenuNavigationType) = dataStore.edit {
        it[KEY_MENU_TYPE] = type.name
    }
    suspend fun setMeasurementsJson(json: String?) = dataStore.edit {
        if (json == null) it.remove(KEY_MEASUREMENTS) else it[KEY_MEASUREMENTS] = json
    }
    suspend fun setAccountId(id: String?) = dataStore.edit {
        if (id == null) it.remove(KEY_ACCOUNT_ID) else it[KEY_ACCOUNT_ID] = id
    }
    suspend fun setAccountEmail(email: String?) = dataStore.edit {
        if (email == null) it.remove(KEY_ACCOUNT_EMAIL) else it[KEY_ACCOUNT_EMAIL] = email
    }
    suspend fun setAccountCreatedAt(millis: Long) = dataStore.edit {
        it[KEY_ACCOUNT_CREATED] = millis
    }
    /**
     * Every field is written in one edit, so a collector never sees a token paired with the
     * previous user's id or tariff.
     */
    suspend fun saveBackendSession(
        accessToken: String,
        tokenType: String,
        expiresIn: Long?,
        backendUserId: String,
        email: String,
        tariff: String,
        authProvider: String,
        isBlocked: Boolean,
        emailVerifiedAt: String?,
        lastLoginAt: String?,
        subscriptionStatus: String?,
        proExpiresAt: Long?,
    ) = dataStore.edit {
        it[KEY_LOGGED_IN] = true
        // The tariff is stored under both the subscription key and the backend tariff key, so
        // subscriptionTier and backendTariff stay equal after a login.
        it[KEY_SUBSCRIPTION] = tariff
        it[KEY_ACCESS_TOKEN] = accessToken
        it[KEY_TOKEN_TYPE] = tokenType
        // A nullable argument removes its key rather than keeping the previous session's value.
        // For example, a login without emailVerifiedAt leaves backendEmailVerifiedAt as null.
        if (expiresIn == null) it.remove(KEY_TOKEN_EXPIRES_IN)
        else it[KEY_TOKEN_EXPIRES_IN] = expiresIn
        // The save time is taken at write time, so expiresIn counts from tokenSavedAt and not from
        // when the server issued the token.
        it[KEY_TOKEN_SAVED_AT] = System.currentTimeMillis()
        it[KEY_BACKEND_USER_ID] = backendUserId
        it[KEY_BACKEND_USER_EMAIL] = email
        it[KEY_BACKEND_TARIFF] = tariff
        it[KEY_BACKEND_AUTH_PROVIDER] = authProvider
        it[KEY_BACKEND_BLOCKED] = isBlocked
        if (emailVerifiedAt == null) it.remove(KEY_BACKEND_EMAIL_VERIFIED_AT)
        else it[KEY_BACKEND_EMAIL_VERIFIED_AT] = emailVerifiedAt
        if (lastLoginAt == null) it.remove(KEY_BACKEND_LAST_LOGIN_AT)
        else it[KEY_BACKEND_LAST_LOGIN_AT] = lastLoginAt
        if (subscriptionStatus == null) it.remove(KEY_BACKEND_SUBSCRIPTION_STATUS)
        else it[KEY_BACKEND_SUBSCRIPTION_STATUS] = subscriptionStatus
        if (proExpiresAt == null) it.remove(KEY_PRO_EXPIRES)
        else it[KEY_PRO_EXPIRES] = proExpiresAt
    }
    suspend fun setRecoveryCode(code: String?) = dataStore.edit {
        if (code == null) it.remove(KEY_RECOVERY_CODE) else it[KEY_RECOVERY_CODE] = code
    }
    suspend fun setNotificationSettingsJson(json: String?) = dataStore.edit {
        if (json == null) it.remove(KEY_NOTIFICATIONS) else it[KEY_NOTIFICATIONS] = json
    }
    suspend fun setProfilePhotoUri(uri: String?) = dataStore.edit {
        if (uri == null) it.remove(KEY_PROFILE_PHOTO) else it[KEY_PROFILE_PHOTO] = uri
    }

    suspend fun setBackupFrequency(frequency: BackupFrequency) =
        dataStore.edit { it[KEY_BACKUP_FREQUENCY] = frequency.name }

    suspend fun setBackupAutoEnabled(enabled: Boolean) = dataStore.edit {
        it[KEY_BACKUP_AUTO] = enabled
    }

    suspend fun setBackupDestination(destination: BackupDestination) =
        dataStore.edit { it[KEY_BACKUP_DESTINATION] = destination.name }

    suspend fun setBackupTreeUri(uri: String?) = dataStore.edit {
        if (uri == null) it.remove(KEY_BACKUP_TREE_URI) else it[KEY_BACKUP_TREE_URI] = uri
    }

    suspend fun setBackupTreeName(name: String?) = dataStore.edit {
        if (name == null) it.remove(KEY_BACKUP_TREE_NAME) else it[KEY_BACKUP_TREE_NAME] = name
    }

    suspend fun setBackupAttempt(status: String, atMillis: Long = System.currentTimeMillis()) =
        dataStore.edit { it[KEY_LAST_BACKUP_STATUS] = status; it[KEY_LAST_BACKUP_ATTEMPT_AT] = atMillis }

    // Marks a cloud backup operation as started, unless another one already holds the claim.
    suspend fun claimCloudBackup(operation: String): BackupClaim {
        // The result is captured from inside the edit block and returned only after the edit has
        // committed. If the write throws, the exception propagates and no claim is returned.
        var result = BackupClaim.UNKNOWN
        dataStore.edit { preferences ->
            val cloudStarted = KEY_CLOUD_STARTED in preferences
            val started = preferences[KEY_CLOUD_STARTED].orEmpty()
            when {
                // More than one started operation is treated as an inconsistent state. The set is
                // dropped and the status becomes unknown, so the next claim starts fresh. For
                // example, started {a, b} gives UNKNOWN and an empty started key.
                started.size > 1 -> {
                    preferences[KEY_CLOUD_BACKUP_STATUS] = DatabaseConstants.BACKUP_STATE_UNKNOWN
                    preferences.remove(KEY_CLOUD_STARTED)
                    result = BackupClaim.UNKNOWN
                }
                // The same operation calling again, for example a rerun worker, gets RETRY and the
                // stored state is left untouched.
                operation in started -> result = BackupClaim.RETRY
                // A started key that is present but holds an empty set still counts as held by
                // someone else.
                cloudStarted || started.isNotEmpty() -> result = BackupClaim.CONFLICT
                else -> {
                    preferences[KEY_CLOUD_STARTED] = setOf(operation)
                    // Done entries left over from an earlier run are cleared here, so they cannot
                    // count toward this run's completion.
                    preferences.remove(KEY_CLOUD_DONE)
                    preferences[KEY_CLOUD_BACKUP_STATUS] = DatabaseConstants.BACKUP_STATE_RUNNING
                    result = BackupClaim.STARTED
                }
            }
        }
        return result
    }

    suspend fun completeCloudBackup(operation: String, retentionComplete: Boolean) =
        dataStore.edit {
            val started = it[KEY_CLOUD_STARTED].orEmpty()
            when {
                // Completion happens when the finished operations plus this one reach the number
                // of started ones. With started {a} and done {}, 0 + 1 >= 1 completes at once.
                // With started {a, b}, the first call only records itself in done, and the second
                // call completes.
                operation in started && (it[KEY_CLOUD_DONE].orEmpty().size + 1) >= started.size -> {
                    it[KEY_CLOUD_BACKUP_AT] = System.currentTimeMillis()
                    // Only the final completing call chooses between success and warning, so
                    // retentionComplete from earlier calls is not kept.
                    it[KEY_CLOUD_BACKUP_STATUS] = if (retentionComplete) {
                        DatabaseConstants.BACKUP_STATE_SUCCESS
                    } else {
                        DatabaseConstants.BACKUP_STATE_WARNING
                    }
                    // Clearing both sets releases the claim, so the next claimCloudBackup can
                    // return STARTED.
                    it.remove(KEY_CLOUD_STARTED); it.remove(KEY_CLOUD_DONE)
                }
                // An operation that is not in the started set, for example one whose claim was
                // reset to unknown, changes nothing.
                operation in started -> it[KEY_CLOUD_DONE] =
                    it[KEY_CLOUD_DONE].orEmpty() + operation
                else -> Unit
            }
        }

    // Returns the operation id of the periodic cloud work, creating a new one when needed.
    suspend fun periodicCloudOperation(
        workId: String,
        frequency: BackupFrequency?,
        retry: Boolean,
    ): String {
        // When frequency is null, both stored keys are removed and the empty string is returned.
        var result = ""
        dataStore.edit {
            if (frequency == null) {
                it.remove(KEY_CLOUD_PERIOD_WORK); it.remove(KEY_CLOUD_PERIOD_OPERATION); return@edit
            }
            // A retry or a different work id always gets a fresh operation id. The same work id
            // reuses the stored id, so repeated runs of one periodic work share one operation.
            val operation = if (retry || it[KEY_CLOUD_PERIOD_WORK] != workId) {
                UUID.randomUUID().toString().also { id ->
                    it[KEY_CLOUD_PERIOD_WORK] = workId
                    it[KEY_CLOUD_PERIOD_OPERATION] = id
                }
            } else {
                // A missing or blank stored id is replaced by a new one and stored, so the result
                // is never blank when a frequency is given.
                it[KEY_CLOUD_PERIOD_OPERATION].orEmpty()
                    .ifBlank { UUID.randomUUID().toString().also { id ->
                        it[KEY_CLOUD_PERIOD_OPERATION] = id
                    } }
            }
            result = operation
        }
        return result
    }

    /**
     * Only the status changes. The started and done sets remain, so a later claim by another
     * operation returns CONFLICT and the same operation gets RETRY until completion or
     * clearSession.
     */
    suspend fun failCloudBackup(status: String) =
        dataStore.edit { it[KEY_CLOUD_BACKUP_STATUS] = status }

    suspend fun setLastBackup(atMillis: Long, path: String?) = dataStore.edit {
        it[KEY_LAST_BACKUP_AT] = atMillis
        if (path == null) it.remove(KEY_LAST_BACKUP_PATH) else it[KEY_LAST_BACKUP_PATH] = path
    }

    suspend fun setMeasurementReminderFrequency(frequency: MeasurementReminderFrequency) =
        dataStore.edit { it[KEY_MEASUREMENT_FREQUENCY] = frequency.name }

    suspend fun setMeasurementPushEnabled(enabled: Boolean) =
        dataStore.edit { it[KEY_MEASUREMENT_PUSH] = enabled }

    suspend fun setMeasurementPushTime(hour: Int, minute: Int) = dataStore.edit {
        // Out-of-range input is clamped instead of rejected. For example, hour 25 becomes 23, hour
        // -5 becomes 0, and minute 75 becomes 59.
        it[KEY_MEASUREMENT_PUSH_HOUR] = hour.coerceIn(0, 23)
        it[KEY_MEASUREMENT_PUSH_MINUTE] = minute.coerceIn(0, 59)
    }

    suspend fun setMeasurementPushWeekday(isoDay: Int) =
        dataStore.edit { it[KEY_MEASUREMENT_PUSH_WEEKDAY] = isoDay.coerceIn(1, 7) }

    suspend fun setGoogleDriveConnected(connected: Boolean) =
        dataStore.edit { it[KEY_GOOGLE_DRIVE_CONNECTED] = connected }

    suspend fun setEnergyReserveJson(json: String?) = dataStore.edit {
        if (json == null) it.remove(KEY_ENERGY_RESERVE) else it[KEY_ENERGY_RESERVE] = json
    }

    suspend fun setPaymentCatalogJson(json: String?) = dataStore.edit {
        if (json == null) it.remove(KEY_PAYMENT_CATALOG) else it[KEY_PAYMENT_CATALOG] = json
    }

    suspend fun setPendingPayment(paymentId: String, status: String) =
        dataStore.edit { it[KEY_PENDING_PAYMENT_ID] = paymentId; it[KEY_PENDING_PAYMENT_STATUS] = status }

    suspend fun clearPendingPayment() = dataStore.edit {
        it.remove(KEY_PENDING_PAYMENT_ID); it.remove(KEY_PENDING_PAYMENT_STATUS)
    }

    /**
     * Theme, language and health connection are not touched, so they survive a logout.
     */
    suspend fun clearSession() =
        dataStore.edit {
            it.remove(KEY_LOGGED_IN)
            it.remove(KEY_ONBOARDING)
            it.remove(KEY_SUBSCRIPTION)
            it.remove(KEY_AUTH_METHOD)
            it.remove(KEY_GOALS_MATRIX)
            it.remove(KEY_PLAN)
            it.remove(KEY_TIPS)
            it.remove(KEY_SCHEDULE)
            it.remove(KEY_MENU_TYPE)
            it.remove(KEY_MEASUREMENTS)
            it.remove(KEY_ACCOUNT_ID)
            it.remove(KEY_ACCOUNT_EMAIL)
            it.remove(KEY_ACCOUNT_CREATED)
            it.remove(KEY_ACCESS_TOKEN)
            it.remove(KEY_TOKEN_TYPE)
            it.remove(KEY_TOKEN_EXPIRES_IN)
            it.remove(KEY_TOKEN_SAVED_AT)
            it.remove(KEY_BACKEND_USER_ID)
            it.remove(KEY_BACKEND_USER_EMAIL)
            it.remove(KEY_BACKEND_TARIFF)
            it.remove(KEY_BACKEND_AUTH_PROVIDER)
            // Blocked is written as false instead of being removed. Readers see false either way,
            // because the flow defaults to false.
            it[KEY_BACKEND_BLOCKED] = false
            it.remove(KEY_BACKEND_EMAIL_VERIFIED_AT)
            it.remove(KEY_BACKEND_LAST_LOGIN_AT)
            it.remove(KEY_BACKEND_SUBSCRIPTION_STATUS)
            it.remove(KEY_RECOVERY_CODE)
            it.remove(KEY_NOTIFICATIONS)
            it.remove(KEY_PROFILE_PHOTO)
            it.remove(KEY_BACKUP_FREQUENCY)
            it.remove(KEY_BACKUP_AUTO)
            it.remove(KEY_BACKUP_DESTINATION)
            it.remove(KEY_BACKUP_TREE_URI)
            it.remove(KEY_BACKUP_TREE_NAME)
            it.remove(KEY_LAST_BACKUP_STATUS)
            it.remove(KEY_LAST_BACKUP_ATTEMPT_AT)
            it.remove(KEY_LAST_BACKUP_AT)
            it.remove(KEY_LAST_BACKUP_PATH)
            it.remove(KEY_CLOUD_BACKUP_AT)
            it.remove(KEY_CLOUD_BACKUP_STATUS)
            it.remove(KEY_CLOUD_BACKUP_ATTEMPT)
            it.remove(KEY_CLOUD_STARTED)
            it.remove(KEY_CLOUD_PERIOD_WORK)
            it.remove(KEY_CLOUD_PERIOD_OPERATION)
            it.remove(KEY_CLOUD_DONE)
            it.remove(KEY_MEASUREMENT_FREQUENCY)
            it.remove(KEY_MEASUREMENT_PUSH)
            it.remove(KEY_MEASUREMENT_PUSH_HOUR)
            it.remove(KEY_MEASUREMENT_PUSH_MINUTE)
            it.remove(KEY_MEASUREMENT_PUSH_WEEKDAY)
            it.remove(KEY_GOOGLE_DRIVE_CONNECTED)
            it.remove(KEY_ENERGY_RESERVE)
            it.remove(KEY_PAYMENT_CATALOG)
            it.remove(KEY_PENDING_PAYMENT_ID)
            it.remove(KEY_PENDING_PAYMENT_STATUS)
        }

    /**
     * Keys that are not listed as parameters, such as the token, backend, backup destination,
     * tree, cloud and payment keys, are left as they are. For a listed key, null removes it.
     */
    suspend fun restoreBackupPreferences(
        loggedIn: Boolean?,
        onboardingDone: Boolean?,
        authMethod: String?,
        subscriptionTier: String?,
        proExpiresAt: Long?,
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
        recoveryCode: String?,
    ) =
        dataStore.edit { prefs ->
            fun boolean(key: Preferences.Key<Boolean>, value: Boolean?) {
                if (value == null) prefs.remove(key) else prefs[key] = value
            }

            fun string(key: Preferences.Key<String>, value: String?) {
                // A blank string is treated like null and removes the key, so an empty value from
                // a backup is never stored.
                if (value.isNullOrBlank()) prefs.remove(key) else prefs[key] = value
            }

            boolean(KEY_LOGGED_IN, loggedIn)
            boolean(KEY_ONBOARDING, onboardingDone)
            boolean(KEY_HEALTH, healthConnected)
            boolean(KEY_BACKUP_AUTO, backupAutoEnabled)
            boolean(KEY_MEASUREMENT_PUSH, measurementPushEnabled)
            boolean(KEY_GOOGLE_DRIVE_CONNECTED, googleDriveConnected)

            // Only auth method names that match an AuthMethod constant are stored; any other name
            // removes the key. Theme, language, menu type and the frequencies are stored as given,
            // and their flows fall back to defaults when a name is unknown.
            string(KEY_AUTH_METHOD, authMethod?.takeIfEnum<AuthMethod>())
            string(KEY_THEME, theme)
            string(KEY_LANGUAGE, language)
            string(KEY_MENU_TYPE, menuType)
            string(KEY_GOALS_MATRIX, goalsMatrixJson)
            string(KEY_PLAN, planJson)
            string(KEY_TIPS, tipsJson)
            string(KEY_SCHEDULE, scheduleJson)
            string(KEY_MEASUREMENTS, measurementsJson)
            string(KEY_NOTIFICATIONS, notificationSettingsJson)
            string(KEY_PROFILE_PHOTO, profilePhotoUri)
            string(KEY_BACKUP_FREQUENCY, backupFrequency)
            string(KEY_ENERGY_RESERVE, energyReserveJson)
            string(KEY_ACCOUNT_ID, accountId)
            string(KEY_ACCOUNT_EMAIL, accountEmail)
            string(KEY_RECOVERY_CODE, recoveryCode)
            string(KEY_MEASUREMENT_FREQUENCY, measurementReminderFrequency)

            if (accountCreatedAt == null) prefs.remove(KEY_ACCOUNT_CREATED) else prefs[KEY_ACCOUNT_CREATED] = accountCreatedAt
            if (measurementPushHour == null) prefs.remove(KEY_MEASUREMENT_PUSH_HOUR) else prefs[KEY_MEASUREMENT_PUSH_HOUR] = measurementPushHour
            if (measurementPushMinute == null) prefs.remove(KEY_MEASUREMENT_PUSH_MINUTE) else prefs[KEY_MEASUREMENT_PUSH_MINUTE] = measurementPushMinute
            if (measurementPushWeekday == null) prefs.remove(KEY_MEASUREMENT_PUSH_WEEKDAY) else prefs[KEY_MEASUREMENT_PUSH_WEEKDAY] = measurementPushWeekday
        }

    /**
     * These name strings are the persisted keys. Renaming one orphans its stored value. Reusing a
     * name with a different value type makes reads of the old value fail with a type error.
     */
    companion object {
        /**
         * Every key removed in clearSession must also be declared here, and a newly added key has
         * to be added there as well, or it outlives a logout.
         */
        private val KEY_LOGGED_IN = booleanPreferencesKey("logged_in")
        private val KEY_ONBOARDING = booleanPreferencesKey("onboarding_done")
        private val KEY_THEME = stringPreferencesKey("theme")
        private val KEY_LANGUAGE = stringPreferencesKey("language")
        private val KEY_HEALTH = booleanPreferencesKey("health_connected")
        private val KEY_SUBSCRIPTION = stringPreferencesKey("subscription")
        private val KEY_AUTH_METHOD = stringPreferencesKey("auth_method")
        private val KEY_GOALS_MATRIX = stringPreferencesKey("goals_matrix")
        private val KEY_PLAN = stringPreferencesKey("workout_plan")
        private val KEY_TIPS = stringPreferencesKey("ai_tips")
        private val KEY_SCHEDULE = stringPreferencesKey("weekly_schedule")
        private val KEY_MENU_TYPE = stringPreferencesKey("menu_navigation_type")
        private val KEY_PRO_EXPIRES = longPreferencesKey("pro_expires_at")
        private val KEY_MEASUREMENTS = stringPreferencesKey("measurements_json")
        private val KEY_ACCOUNT_ID = stringPreferencesKey("account_id")
        private val KEY_ACCOUNT_EMAIL = stringPreferencesKey("account_email")
        private val KEY_ACCOUNT_CREATED = longPreferencesKey("account_created_at")
        private val KEY_ACCESS_TOKEN = stringPreferencesKey("access_token")
        private val KEY_TOKEN_TYPE = stringPreferencesKey("token_type")
        private val KEY_TOKEN_EXPIRES_IN = longPreferencesKey("token_expires_in")
        private val KEY_TOKEN_SAVED_AT = longPreferencesKey("token_saved_at")
        private val KEY_BACKEND_USER_ID = stringPreferencesKey("backend_user_id")
        private val KEY_BACKEND_USER_EMAIL = stringPreferencesKey("backend_user_email")
        private val KEY_BACKEND_TARIFF = stringPreferencesKey("backend_tariff")
        private val KEY_BACKEND_AUTH_PROVIDER = stringPreferencesKey("backend_auth_provider")
        private val KEY_BACKEND_BLOCKED = booleanPreferencesKey("backend_blocked")
        private val KEY_BACKEND_EMAIL_VERIFIED_AT = stringPreferencesKey("backend_email_verified_at")
        private val KEY_BACKEND_LAST_LOGIN_AT = stringPreferencesKey("backend_last_login_at")
        private val KEY_BACKEND_SUBSCRIPTION_STATUS = stringPreferencesKey("backend_subscription_status")
        private val KEY_RECOVERY_CODE = stringPreferencesKey("recovery_code")
        private val KEY_NOTIFICATIONS = stringPreferencesKey("notification_settings")
        private val KEY_PROFILE_PHOTO = stringPreferencesKey("profile_photo_uri")
        private val KEY_BACKUP_FREQUENCY = stringPreferencesKey("backup_frequency")
        private val KEY_CLOUD_BACKUP_AT = longPreferencesKey("cloud_backup_at")
        private val KEY_CLOUD_BACKUP_STATUS = stringPreferencesKey("cloud_backup_status")
        private val KEY_CLOUD_BACKUP_ATTEMPT = longPreferencesKey("cloud_backup_attempt")
        private val KEY_CLOUD_STARTED = stringSetPreferencesKey("cloud_backup_started")
        private val KEY_CLOUD_PERIOD_WORK = stringPreferencesKey("cloud_period_work")
        private val KEY_CLOUD_PERIOD_OPERATION = stringPreferencesKey("cloud_period_operation")
        private val KEY_CLOUD_DONE = stringSetPreferencesKey("cloud_backup_done")
        private val KEY_BACKUP_AUTO = booleanPreferencesKey("backup_auto_enabled")
        private val KEY_BACKUP_DESTINATION = stringPreferencesKey("backup_destination")
        private val KEY_BACKUP_TREE_URI = stringPreferencesKey("backup_tree_uri")
        private val KEY_BACKUP_TREE_NAME = stringPreferencesKey("backup_tree_name")
        private val KEY_LAST_BACKUP_STATUS = stringPreferencesKey("last_backup_status")
        private val KEY_LAST_BACKUP_ATTEMPT_AT = longPreferencesKey("last_backup_attempt_at")
        private val KEY_LAST_BACKUP_AT = longPreferencesKey("last_backup_at")
        private val KEY_LAST_BACKUP_PATH = stringPreferencesKey("last_backup_path")
        private val KEY_MEASUREMENT_FREQUENCY = stringPreferencesKey("measurement_reminder_frequency")
        private val KEY_MEASUREMENT_PUSH = booleanPreferencesKey("measurement_push_enabled")
        private val KEY_MEASUREMENT_PUSH_HOUR = intPreferencesKey("measurement_push_hour")
        private val KEY_MEASUREMENT_PUSH_MINUTE = intPreferencesKey("measurement_push_minute")
        private val KEY_MEASUREMENT_PUSH_WEEKDAY = intPreferencesKey("measurement_push_weekday")
        private val KEY_GOOGLE_DRIVE_CONNECTED = booleanPreferencesKey("google_drive_connected")
        private val KEY_ENERGY_RESERVE = stringPreferencesKey("energy_reserve_json")
        private val KEY_PAYMENT_CATALOG = stringPreferencesKey("payment_catalog_json")
        private val KEY_PENDING_PAYMENT_ID = stringPreferencesKey("pending_payment_id")
        private val KEY_PENDING_PAYMENT_STATUS = stringPreferencesKey("pending_payment_status")

    }

    // Returns this string if it is the name of a constant of T, otherwise null.
    private inline fun <reified T : Enum<T>> String.takeIfEnum(): String? =
        takeIf { value -> enumValues<T>().any { it.name == value } }
}
