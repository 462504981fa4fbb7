/*
 * Keeps the app's user settings, account and backend session, backup bookkeeping and payment state
 * in one Preferences DataStore. Each value is read as a Flow built from the shared dataStore.data
 * and written by a suspend method that runs a single dataStore.edit transaction, so a finished
 * write reaches every flow that reads that key. The cloud backup methods (claim, complete,
 * periodic operation, fail) work on the same started and done sets inside such transactions.
 * Restore images go through RestorePreferenceImage: capture reads one snapshot, and replace
 * validates before editing. All keys, and with them the names stored on disk, are defined in the
 * companion object.
 */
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
import androidx.datastore.preferences.preferencesDataStore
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
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import org.json.JSONException
import org.json.JSONObject
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.internal.Ref

// One store per process: the delegate keeps a single instance for the application context.
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_prefs")

/**
 * The primary constructor accepts any DataStore<Preferences>. Only the injected constructor ties
 * the instance to the user_prefs file, so a second store handed in here is a separate set of
 * values.
 */
@Singleton
class UserPreferences(
    private val dataStore: DataStore<Preferences>,
) {
    // Hilt builds the class through this constructor, so every injected instance shares the store
    // that the Context.dataStore delegate created for the application context.
    @Inject
    constructor(@ApplicationContext context: Context) : this(context.dataStore)

    // Every flow in this block starts from dataStore.data. It emits the current snapshot when
    // collected and again after each completed edit, so collectors of different properties still
    // see the same store.
    val isLoggedIn: Flow<Boolean> = LoggedInFlow(dataStore.data)
    val onboardingDone: Flow<Boolean> = OnboardingFlow(dataStore.data)
    /**
     * A stored name that matches no ThemeMode constant is treated as missing, so valueOf cannot
     * throw IllegalArgumentException and the value falls back to DARK. The other enum flows follow
     * the same rule with their own defaults.
     */
    val themeMode: Flow<ThemeMode> = ThemeModeFlow(dataStore.data, this).getFlow()
    // Like themeMode, the wrappers that take this also receive the UserPreferences instance, not
    // only the data flow.
    val language: Flow<AppLanguage> = LanguageFlow(dataStore.data, this)
    val healthConnected: Flow<Boolean> = HealthFlow(dataStore.data)
    val subscriptionTier: Flow<String> = SubscriptionFlow(dataStore.data)
    val authMethod: Flow<AuthMethod> = AuthMethodFlow(dataStore.data, this)
    val goalsMatrixJson: Flow<String?> = GoalsMatrixFlow(dataStore.data)
    val planJson: Flow<String?> = PlanFlow(dataStore.data)
    // The flow builder starts a new collection of dataStore.data for each collector of tipsJson.
    // TipsCollector is given this builder's FlowCollector, which is where its values are emitted.
    val tipsJson: Flow<String?> = flow { dataStore.data.collect(TipsCollector(this)) }
    val scheduleJson: Flow<String?> = ScheduleFlow(dataStore.data)
    val menuNavigationType: Flow<MenuNavigationType> = MenuTypeFlow(dataStore.data, this)
    val proExpiresAt: Flow<Long?> = ProExpiresFlow(dataStore.data)
    val measurementsJson: Flow<String?> = MeasurementsFlow(dataStore.data)
    val accountId: Flow<String?> = AccountIdFlow(dataStore.data)
    val accountEmail: Flow<String?> = AccountEmailFlow(dataStore.data)
    val accountCreatedAt: Flow<Long> = AccountCreatedFlow(dataStore.data)
    val accessToken: Flow<String?> = AccessTokenFlow(dataStore.data)
    val tokenType: Flow<String?> = TokenTypeFlow(dataStore.data)
    val tokenExpiresIn: Flow<Long?> = TokenExpiresInFlow(dataStore.data)
    val tokenSavedAt: Flow<Long?> = TokenSavedAtFlow(dataStore.data)
    // Built the same way as tipsJson: each collection of backendUserId collects dataStore.data
    // again and hands emission to BackendUserIdCollector.
    val backendUserId: Flow<String?> = flow { dataStore.data.collect(BackendUserIdCollector(this)) }
    // These plain map flows emit again after every edit, including edits to unrelated keys,
    // because nothing here filters out repeated values.
    val backendUserEmail: Flow<String?> = dataStore.data.map { it[KEY_BACKEND_USER_EMAIL] }
    val backendTariff: Flow<String?> = dataStore.data.map { it[KEY_BACKEND_TARIFF] }
    val backendAuthProvider: Flow<String?> = dataStore.data.map { it[KEY_BACKEND_AUTH_PROVIDER] }
    // A missing key reads as false, so a store that never received a backend session reports not
    // blocked.
    val backendBlocked: Flow<Boolean> = dataStore.data.map { it[KEY_BACKEND_BLOCKED] ?: false }
    val backendEmailVerifiedAt: Flow<String?> = dataStore.data.map { it[KEY_BACKEND_EMAIL_VERIFIED_AT] }
    val backendLastLoginAt: Flow<String?> = dataStore.data.map { it[KEY_BACKEND_LAST_LOGIN_AT] }
    // getFlow() runs once, while the instance is built. The returned cold flow is then shared by
    // all collectors of this property.
    val backendSubscriptionStatus: Flow<String?> = BackendSubscriptionStatusFlow(dataStore.data).getFlow()
    val recoveryCode: Flow<String?> = RecoveryCodeFlow(dataStore.data).getFlow()
    val notificationSettingsJson: Flow<String?> = NotificationsFlow(dataStore.data).getFlow()
    val profilePhotoUri: Flow<String?> = ProfilePhotoFlow(dataStore.data).getFlow()
    val backupFrequency: Flow<BackupFrequency> = BackupFrequencyFlow(dataStore.data, this).getFlow()
    val backupAutoEnabled: Flow<Boolean> = BackupAutoFlow(dataStore.data)
    val backupDestination: Flow<BackupDestination> = BackupDestinationFlow(dataStore.data, this)
    val backupTreeUri: Flow<String?> = BackupTreeUriFlow(dataStore.data)
    val backupTreeName: Flow<String?> = BackupTreeNameFlow(dataStore.data)
    val lastBackupStatus: Flow<String?> = LastBackupStatusFlow(dataStore.data)
    val lastBackupAttemptAtMillis: Flow<Long?> = LastBackupAttemptFlow(dataStore.data)
    val lastBackupAtMillis: Flow<Long?> = LastBackupAtFlow(dataStore.data)
    val lastBackupPath: Flow<String?> = LastBackupPathFlow(dataStore.data)
    val measurementReminderFrequency: Flow<MeasurementReminderFrequency> =
        MeasurementFrequencyFlow(dataStore.data, this)
    val measurementPushEnabled: Flow<Boolean> = MeasurementPushFlow(dataStore.data)
    /**
     * The hour falls back to 9, the minute to 0 and the weekday to 1 (Monday).
     */
    val measurementPushHour: Flow<Int> = MeasurementPushHourFlow(dataStore.data)
    val measurementPushMinute: Flow<Int> = MeasurementPushMinuteFlow(dataStore.data)
    val measurementPushWeekday: Flow<Int> = MeasurementPushWeekdayFlow(dataStore.data)
    val googleDriveConnected: Flow<Boolean> = GoogleDriveConnectedFlow(dataStore.data)
    val energyReserveJson: Flow<String?> = EnergyReserveFlow(dataStore.data)
    val paymentCatalogJson: Flow<String?> = PaymentCatalogFlow(dataStore.data)
    val pendingPaymentId: Flow<String?> = PendingPaymentIdFlow(dataStore.data)
    val pendingPaymentStatus: Flow<String?> = PendingPaymentStatusFlow(dataStore.data)

    // Groups the cloud backup time, status and attempt time into one value, so a reader takes all
    // three from one snapshot. Each field is nullable.
    data class CloudBackupSummary(val atMillis: Long?, val status: String?, val attemptAtMillis: Long?)

    val cloudBackupSummary: Flow<CloudBackupSummary> = CloudBackupSummaryFlow(dataStore.data)

    // canUseRemoteAi is true exactly when the stored access token has a non-whitespace character.
    // For example, a missing token, "" or "  " gives false, while "abc" gives true.
    data class Consent(val canUseRemoteAi: Boolean)

    // Remote AI goes through the backend account, so it is allowed once a backend session is stored.
    val consent: Flow<Consent> = dataStore.data.map { Consent(!it[KEY_ACCESS_TOKEN].isNullOrBlank()) }

    // Function forms of the flows above, under the names some callers use.
    @JvmName("accessTokenFlow") fun getAccessToken(): Flow<String?> = accessToken
    // Each of these functions needs @JvmName because the property getter already compiles to
    // getTokenType() and similar names, and a function with the same name would clash on the JVM.
    // Kotlin callers still write getTokenType(), and Java callers see tokenTypeFlow().
    @JvmName("tokenTypeFlow") fun getTokenType(): Flow<String?> = tokenType
    @JvmName("tokenExpiresInFlow") fun getTokenExpiresIn(): Flow<Long?> = tokenExpiresIn
    @JvmName("accountIdFlow") fun getAccountId(): Flow<String?> = accountId
    @JvmName("languageFlow") fun getLanguage(): Flow<AppLanguage> = language
    @JvmName("scheduleJsonFlow") fun getScheduleJson(): Flow<String?> = scheduleJson

    // Snapshot of the current preferences as a restore image.
    internal suspend fun captureRestorePreferences(): JSONObject =
        RestorePreferenceImage.capture(dataStore.data.first())

    // @Throws lets Java callers see the checked JSONException that validation can raise. The
    // checkpoint function is handed on to the helper that runs inside the edit transaction.
    @Throws(JSONException::class)
    internal suspend fun replaceRestorePreferences(
        image: JSONObject,
        checkpoint: () -> Unit = {},
    ) {
        // Validation runs before edit starts, so an image that fails it throws without touching
        // any stored key.
        RestorePreferenceImage.validate(image)
        // This three-argument call cannot match the two-parameter member, so it resolves to the
        // helper that takes the MutablePreferences. DataStore discards the whole edit if that
        // helper or the checkpoint throws.
        dataStore.edit { replaceRestorePreferences(it, image, checkpoint) }
    }

    // Like every setter here, the call returns the Preferences snapshot that edit produced once
    // the change was written. Callers may ignore it.
    suspend fun setLoggedIn(value: Boolean) = dataStore.edit { setLoggedInEdit(it, value) }
    // The edit object is passed directly as the transform, so it must be a suspend function of
    // MutablePreferences, just like the lambdas in the other setters.
    suspend fun setOnboardingDone(value: Boolean) = dataStore.edit(SetOnboardingDoneEdit(value))
    suspend fun setTheme(mode: ThemeMode) = dataStore.edit(SetThemeEdit(mode))
    suspend fun setLanguage(lang: AppLanguage) = dataStore.edit { setLanguageEdit(it, lang) }
    suspend fun setHealthConnected(value: Boolean) = dataStore.edit { setHealthConnectedEdit(it, value) }
    // setAuthMethod here is an extension on MutablePreferences, not a recursive call to this
    // member, because its receiver is the preferences being edited.
    suspend fun setAuthMethod(method: AuthMethod) = dataStore.edit { it.setAuthMethod(method) }
    suspend fun setGoalsMatrixJson(json: String) = dataStore.edit { it.setGoalsMatrixJson(json) }
    suspend fun setPlanJson(json: String) = dataStore.edit(SetPlanJsonEdit(json))
    suspend fun setTipsJson(json: String) = dataStore.edit(SetTipsJsonEdit(json))
    suspend fun setScheduleJson(json: String) = dataStore.edit(SetScheduleJsonEdit(json))
    suspend fun setMenuNavigationType(type: MenuNavigationType) = dataStore.edit {
        setMenuNavigationTypeEdit(it, type)
    }
    suspend fun setMeasurementsJson(json: String) = dataStore.edit { setMeasurementsJsonEdit(it, json) }
    suspend fun setAccountId(id: String) = dataStore.edit { it.setAccountId(id) }
    suspend fun setAccountEmail(email: String) = dataStore.edit { it.setAccountEmail(email) }
    suspend fun setAccountCreatedAt(millis: Long) = dataStore.edit { it.setAccountCreatedAt(millis) }
    // All twelve values are written in one transaction. A reader therefore never sees a new access
    // token paired with the previous user id or subscription fields.
    suspend fun saveBackendSession(
        accessToken: String,
        tokenType: String,
        expiresIn: Long?,
        userId: String,
        email: String?,
        tariff: String?,
        authProvider: String?,
        isBlocked: Boolean,
        emailVerifiedAt: String?,
        lastLoginAt: String?,
        subscriptionStatus: String?,
        subscriptionExpiresAt: Long?,
    ) = dataStore.edit {
        // Arguments are passed by position, and several of them share the type String?. Reordering
        // either list would still compile but store values under the wrong keys.
        it.saveBackendSession(
            accessToken, tokenType, expiresIn, userId, email, tariff, authProvider, isBlocked,
            emailVerifiedAt, lastLoginAt, subscriptionStatus, subscriptionExpiresAt,
        )
    }
    // The recovery code has its own flow, recoveryCode, which reads back what this stores.
    suspend fun setRecoveryCode(code: String) = dataStore.edit(SetRecoveryCodeEdit(code))
    suspend fun setNotificationSettingsJson(json: String) = dataStore.edit {
        setNotificationSettingsJsonEdit(it, json)
    }
    // uri is nullable and is handed as it is to the edit object.
    suspend fun setProfilePhotoUri(uri: String?) = dataStore.edit(SetProfilePhotoUriEdit(uri))

    suspend fun setBackupFrequency(frequency: BackupFrequency) =
        dataStore.edit { it.setBackupFrequency(frequency) }

    // Pairs with backupFrequency and backupDestination. Each setting is written in its own
    // transaction.
    suspend fun setBackupAutoEnabled(enabled: Boolean) = dataStore.edit {
        it.setBackupAutoEnabled(enabled)
    }

    suspend fun setBackupDestination(destination: BackupDestination) =
        dataStore.edit { it.setBackupDestination(destination) }

    // Tree URI and tree name are written by separate calls, so between the two edits a reader can
    // see one updated without the other.
    suspend fun setBackupTreeUri(uri: String?) = dataStore.edit { it.setBackupTreeUri(uri) }

    suspend fun setBackupTreeName(name: String?) = dataStore.edit { it.setBackupTreeName(name) }

    // The default atMillis is evaluated on each call, so a caller that passes only a status
    // records the time of that call.
    suspend fun setBackupAttempt(status: String, atMillis: Long = System.currentTimeMillis()) =
        dataStore.edit { it.setBackupAttempt(status, atMillis) }

    // Marks a cloud backup operation as started, unless it is already started or done.
    suspend fun claimCloudBackup(operation: String): BackupClaim {
        // edit itself returns Preferences and not the lambda's value, so the helper writes the
        // claim into this holder inside the transaction.
        val result = Ref.ObjectRef<BackupClaim>()
        dataStore.edit { claimCloudBackup(it, result, operation) }
        // This is read only after edit has returned. If the edit throws, this line is not reached
        // and the exception propagates instead.
        return result.element
    }

    // Works on the same stored cloud backup state as claimCloudBackup, inside its own edit.
    // retentionComplete is passed through to the helper.
    suspend fun completeCloudBackup(operation: String, retentionComplete: Boolean) =
        dataStore.edit { completeCloudBackup(it, operation, retentionComplete) }

    // Returns the operation id of the periodic cloud work, reusing the stored one on a retry.
    suspend fun periodicCloudOperation(
        workId: String,
        frequency: BackupFrequency,
        retry: Boolean,
    ): String {
        // DataStore runs edits one at a time, so reading the stored period values and writing any
        // new operation id happen with no other edit in between. Two overlapping calls are applied
        // one after the other.
        val result = Ref.ObjectRef<String>()
        dataStore.edit { periodicCloudOperation(it, result, frequency, retry, workId) }
        // The result holder is filled by the helper during the edit and read here after it
        // completes, the same pattern as claimCloudBackup.
        return result.element
    }

    /**
     * Only the status and attempt time change. The started set remains, so claiming the same
     * operation again returns UNKNOWN.
     */
    suspend fun failCloudBackup(status: String) =
        dataStore.edit { failCloudBackup(it, status) }

    // Time and path of the last backup are written together, so the flows lastBackupAtMillis and
    // lastBackupPath change in the same snapshot.
    suspend fun setLastBackup(atMillis: Long, path: String) = dataStore.edit {
        setLastBackupEdit(it, atMillis, path)
    }

    // The measurement reminder settings below each have their own setter, and each runs its own
    // transaction.
    suspend fun setMeasurementReminderFrequency(frequency: MeasurementReminderFrequency) =
        dataStore.edit { setMeasurementReminderFrequencyEdit(it, frequency) }

    suspend fun setMeasurementPushEnabled(enabled: Boolean) =
        dataStore.edit { setMeasurementPushEnabledEdit(it, enabled) }

    // Hour and minute go into one edit, so a reader never combines a new hour with the old minute.
    suspend fun setMeasurementPushTime(hour: Int, minute: Int) = dataStore.edit {
        setMeasurementPushTimeEdit(it, hour, minute)
    }

    // The value is stored as given under the int weekday key, which measurementPushWeekday reads
    // back.
    suspend fun setMeasurementPushWeekday(isoDay: Int) =
        dataStore.edit { setMeasurementPushWeekdayEdit(it, isoDay) }

    // Only the stored flag changes here. The backup destination and tree keys are written by their
    // own setters.
    suspend fun setGoogleDriveConnected(connected: Boolean) =
        dataStore.edit { it.setGoogleDriveConnected(connected) }

    // The json parameter is nullable and is passed unchanged to the MutablePreferences extension.
    suspend fun setEnergyReserveJson(json: String?) = dataStore.edit { it.setEnergyReserveJson(json) }

    // The catalog text is stored as one string, which paymentCatalogJson reads back.
    suspend fun setPaymentCatalogJson(json: String) = dataStore.edit(SetPaymentCatalogJsonEdit(json))

    // The payment id and status are written in one transaction, so pendingPaymentId and
    // pendingPaymentStatus change together.
    suspend fun setPendingPayment(paymentId: String, status: String?) =
        dataStore.edit(SetPendingPaymentEdit(paymentId, status))

    // clearPendingPayment inside the lambda is the helper taking MutablePreferences, not this
    // suspend member, which has no parameters.
    suspend fun clearPendingPayment() = dataStore.edit { clearPendingPayment(it) }

    // The session is cleared in a single edit, so all keys the helper removes disappear in the
    // same snapshot.
    suspend fun clearSession() = dataStore.edit { clearSession(it) }

    /**
     * Keys that are not listed as parameters, such as the token, backend, subscription, backup
     * destination, tree, cloud and payment keys, are left as they are.
     */
    suspend fun restoreBackupPreferences(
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
        recoveryCode: String?,
    ) =
        dataStore.edit { prefs ->
            prefs.restoreBackupPreferences(
                loggedIn, onboardingDone, authMethod, theme, language, healthConnected, menuType,
                goalsMatrixJson, planJson, tipsJson, scheduleJson, measurementsJson,
                notificationSettingsJson, profilePhotoUri, backupFrequency, backupAutoEnabled,
                measurementReminderFrequency, measurementPushEnabled, measurementPushHour,
                measurementPushMinute, measurementPushWeekday, googleDriveConnected,
                energyReserveJson, accountId, accountEmail, accountCreatedAt, recoveryCode,
            )
        }

    // The string inside each key is the name stored in the user_prefs file. Renaming one makes
    // values already saved under the old name unreadable through that key. The keys are internal
    // so that helpers in this module, such as RestorePreferenceImage, can reach them.
    companion object {
        internal val KEY_LOGGED_IN = booleanPreferencesKey("logged_in")
        internal val KEY_ONBOARDING = booleanPreferencesKey("onboarding_done")
        internal val KEY_THEME = stringPreferencesKey("theme")
        internal val KEY_LANGUAGE = stringPreferencesKey("language")
        internal val KEY_HEALTH = booleanPreferencesKey("health_connected")
        internal val KEY_SUBSCRIPTION = stringPreferencesKey("subscription")
        internal val KEY_AUTH_METHOD = stringPreferencesKey("auth_method")
        internal val KEY_GOALS_MATRIX = stringPreferencesKey("goals_matrix")
        internal val KEY_PLAN = stringPreferencesKey("workout_plan")
        internal val KEY_TIPS = stringPreferencesKey("ai_tips")
        internal val KEY_SCHEDULE = stringPreferencesKey("weekly_schedule")
        internal val KEY_MENU_TYPE = stringPreferencesKey("menu_navigation_type")
        /**
         * Stored as a Long, which proExpiresAt exposes as nullable.
         */
        internal val KEY_PRO_EXPIRES = longPreferencesKey("pro_expires_at")
        internal val KEY_MEASUREMENTS = stringPreferencesKey("measurements_json")
        internal val KEY_ACCOUNT_ID = stringPreferencesKey("account_id")
        internal val KEY_ACCOUNT_EMAIL = stringPreferencesKey("account_email")
        internal val KEY_ACCOUNT_CREATED = longPreferencesKey("account_created_at")
        internal val KEY_ACCESS_TOKEN = stringPreferencesKey("access_token")
        internal val KEY_TOKEN_TYPE = stringPreferencesKey("token_type")
        internal val KEY_TOKEN_EXPIRES_IN = longPreferencesKey("token_expires_in")
        /**
         * Kept beside token_expires_in, so expiry can be measured from the time the token was
         * saved.
         */
        internal val KEY_TOKEN_SAVED_AT = longPreferencesKey("token_saved_at")
        internal val KEY_BACKEND_USER_ID = stringPreferencesKey("backend_user_id")
        internal val KEY_BACKEND_USER_EMAIL = stringPreferencesKey("backend_user_email")
        internal val KEY_BACKEND_TARIFF = stringPreferencesKey("backend_tariff")
        internal val KEY_BACKEND_AUTH_PROVIDER = stringPreferencesKey("backend_auth_provider")
        internal val KEY_BACKEND_BLOCKED = booleanPreferencesKey("backend_blocked")
        internal val KEY_BACKEND_EMAIL_VERIFIED_AT = stringPreferencesKey("backend_email_verified_at")
        internal val KEY_BACKEND_LAST_LOGIN_AT = stringPreferencesKey("backend_last_login_at")
        /**
         * Separate from KEY_SUBSCRIPTION, which has its own flow, subscriptionTier.
         */
        internal val KEY_BACKEND_SUBSCRIPTION_STATUS = stringPreferencesKey("backend_subscription_status")
        internal val KEY_RECOVERY_CODE = stringPreferencesKey("recovery_code")
        internal val KEY_NOTIFICATIONS = stringPreferencesKey("notification_settings")
        internal val KEY_PROFILE_PHOTO = stringPreferencesKey("profile_photo_uri")
        internal val KEY_BACKUP_FREQUENCY = stringPreferencesKey("backup_frequency")
        internal val KEY_CLOUD_BACKUP_AT = longPreferencesKey("cloud_backup_at")
        internal val KEY_CLOUD_BACKUP_STATUS = stringPreferencesKey("cloud_backup_status")
        internal val KEY_CLOUD_BACKUP_ATTEMPT = longPreferencesKey("cloud_backup_attempt")
        /**
         * A set of operation ids. As the failCloudBackup comment notes, an id stays in this set
         * after a failure.
         */
        internal val KEY_CLOUD_STARTED = stringSetPreferencesKey("cloud_backup_started")
        internal val KEY_CLOUD_PERIOD_WORK = stringPreferencesKey("cloud_period_work")
        internal val KEY_CLOUD_PERIOD_OPERATION = stringPreferencesKey("cloud_period_operation")
        /**
         * A second set of operation ids, separate from the started set. Both are read and written
         * by the cloud backup helpers.
         */
        internal val KEY_CLOUD_DONE = stringSetPreferencesKey("cloud_backup_done")
        internal val KEY_BACKUP_AUTO = booleanPreferencesKey("backup_auto_enabled")
        internal val KEY_BACKUP_DESTINATION = stringPreferencesKey("backup_destination")
        internal val KEY_BACKUP_TREE_URI = stringPreferencesKey("backup_tree_uri")
        internal val KEY_BACKUP_TREE_NAME = stringPreferencesKey("backup_tree_name")
        internal val KEY_LAST_BACKUP_STATUS = stringPreferencesKey("last_backup_status")
        internal val KEY_LAST_BACKUP_ATTEMPT_AT = longPreferencesKey("last_backup_attempt_at")
        internal val KEY_LAST_BACKUP_AT = longPreferencesKey("last_backup_at")
        internal val KEY_LAST_BACKUP_PATH = stringPreferencesKey("last_backup_path")
        internal val KEY_MEASUREMENT_FREQUENCY = stringPreferencesKey("measurement_reminder_frequency")
        internal val KEY_MEASUREMENT_PUSH = booleanPreferencesKey("measurement_push_enabled")
        /**
         * Hour, minute and weekday are stored as ints and read back through their own flows.
         */
        internal val KEY_MEASUREMENT_PUSH_HOUR = intPreferencesKey("measurement_push_hour")
        internal val KEY_MEASUREMENT_PUSH_MINUTE = intPreferencesKey("measurement_push_minute")
        internal val KEY_MEASUREMENT_PUSH_WEEKDAY = intPreferencesKey("measurement_push_weekday")
        internal val KEY_GOOGLE_DRIVE_CONNECTED = booleanPreferencesKey("google_drive_connected")
        internal val KEY_ENERGY_RESERVE = stringPreferencesKey("energy_reserve_json")
        internal val KEY_PAYMENT_CATALOG = stringPreferencesKey("payment_catalog_json")
        internal val KEY_PENDING_PAYMENT_ID = stringPreferencesKey("pending_payment_id")
        internal val KEY_PENDING_PAYMENT_STATUS = stringPreferencesKey("pending_payment_status")

    }

    // Returns this string if it is the name of a constant of T, otherwise null.
    private inline fun <reified T : Enum<T>> String.takeIfEnum(): String? =
        takeIf { value -> enumValues<T>().any { it.name == value } }
}
