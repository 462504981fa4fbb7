/*
 * Serializes the app's Room tables and a snapshot of user preferences into a signed,
 * pretty-printed JSON file, and turns such JSON back into a validated image of those tables that
 * can replace them in one transaction. A backup reads each DAO and preference flow once, writes a
 * hidden temp file, re-reads it to check the schema version and then moves it into place. Public
 * backups also prune older files and record the last backup in preferences, while private copies
 * in the cache directory get an extra cloud-safety check instead. Restores are staged through the
 * RestoreEngine, which the Provider resolves only when a restore runs. Restore failures are
 * reported and mapped to string error codes, and cancellation is rethrown.
 */
package com.lannera.aitrainer.data.export

import android.content.Context
import androidx.room.withTransaction
import com.lannera.aitrainer.core.database.FinDatabase
import com.lannera.aitrainer.core.database.entities.AchievementEntryEntity
import com.lannera.aitrainer.core.database.entities.AchievementRecordEntity
import com.lannera.aitrainer.core.database.entities.MuscleGoalEntity
import com.lannera.aitrainer.core.database.entities.TechniqueAnalysisEntity
import com.lannera.aitrainer.core.database.entities.UserProfileEntity
import com.lannera.aitrainer.core.database.entities.WorkoutHistoryEntity
import com.lannera.aitrainer.core.database.entities.WorkoutSessionEntity
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.restore.RestoreEngine
import com.lannera.aitrainer.core.restore.RestoreFailure
import com.lannera.aitrainer.core.restore.reportRestoreFailure
import com.lannera.aitrainer.domain.export.LocalBackupGateway
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

/**
 * Implementación local de backup/restore a JSON.
 * Escribe en "backups/" dentro del directorio externo de archivos de la app,
 * o en el directorio interno de archivos si no está disponible.
 */
@Singleton
class LocalBackupGatewayImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val database: FinDatabase,
    private val prefs: UserPreferences,
    private val restoreEngine: Provider<RestoreEngine>,
) : LocalBackupGateway {

    /**
     * Limits and codes shared by backup creation and restore checks; the two error codes are plain
     * strings carried by BackupRestoreException.
     */
    companion object {
        /**
         * Count of newest public backup files kept after each createBackup; older files matching
         * the backup name pattern are deleted.
         */
        private const val MAX_BACKUP_FILES = 7
        /**
         * 50 × 1024 × 1024 = 52,428,800 bytes.
         */
        private const val MAX_RESTORE_BYTES = 50L * 1024L * 1024L
        /**
         * Written to both "schemaVersion" and "version" of every new backup, and checked again
         * after the temp file is written.
         */
        const val CURRENT_SCHEMA_VERSION = 3
        /**
         * Lowest version validateBackup accepts; decodeRestoreRoom also lets version 2 files lack
         * the two achievement arrays.
         */
        const val MIN_SUPPORTED_SCHEMA_VERSION = 2
        const val BACKUP_ERROR_READ = "backup_error_read"
        const val BACKUP_ERROR_UNSUPPORTED = "backup_error_unsupported"
    }

    /**
     * Uses the external "backups" directory and falls back to internal filesDir when
     * getExternalFilesDir returns null. Exceptions from the DB reads, file writes or moves become
     * a failed Result instead of propagating.
     */
    override suspend fun createBackup(): Result<File> = runCatching {
        val backupsDir = context.getExternalFilesDir("backups") ?: context.filesDir
        createBackupFile(backupsDir, privateCopy = false)
    }

    /**
     * Writes into a fresh, uniquely named temp directory under cacheDir, runs the
     * CloudBackupSafety check, and skips pruning and the last-backup update; the caller gets the
     * file, and its parent directory comes with it.
     */
    suspend fun createPrivateBackup(): File {
        val outputDir = Files.createTempDirectory(
            context.cacheDir.toPath(),
            "fitness_drive_"
        ).toFile()
        return try {
            createBackupFile(outputDir, privateCopy = true)
        } catch (error: Exception) {
            // On failure the directory's files are removed and then the directory itself, so no
            // partial copy stays in cache; if listFiles returns null, only the directory delete is
            // tried. The original exception is rethrown.
            outputDir.listFiles()?.forEach { it.delete() }
            outputDir.delete()
            throw error
        }
    }

    /**
     * privateCopy = true adds the cloud-safety check; false adds retention pruning and the
     * last-backup preference update.
     */
    private suspend fun createBackupFile(
        dir: File,
        privateCopy: Boolean
    ): File {
        // Second-resolution stamp in Locale.US so the digits stay ASCII and file names sort
        // lexically in time order, which pruning relies on. Two backups in the same second share a
        // name, and the later replaces the earlier.
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        dir.mkdirs()
        val outputFile = File(
            dir,
            "aitrainer_backup_$stamp.json"
        )
        // The leading dot and ".tmp" suffix keep the temp file out of pruning's prefix/suffix
        // filter.
        val tempFile = File(dir, ".${outputFile.name}.tmp")

        // Each source is read once: flows through first(), the rest through direct DAO calls. The
        // reads are not wrapped in one transaction, so each table is captured on its own.
        val profile = database.userProfileDao().observe().first()
        val muscleGoals = database.muscleGoalDao().observeAll().first()
        val sessions = database.workoutSessionDao().observeAll().first()
        val history = database.workoutHistoryDao().observeAll().first()
        val achievementEntries = database.achievementDao().getEntries()
        val achievementRecords = database.achievementDao().getRecords()
        val techniqueAnalyses = database.techniqueAnalysisDao().getAll()

        val root = JSONObject().apply {
            put("schemaVersion", CURRENT_SCHEMA_VERSION)
            // Legacy key with the same value; readers fall back to it when "schemaVersion" is
            // missing.
            put("version", CURRENT_SCHEMA_VERSION)
            put("createdAtMillis", System.currentTimeMillis())
            put("createdAt", Instant.now().toString())
            put("appVersion", "0.1.53")
            // Falls back from backend user id to account id to the literal "local"; validateBackup
            // derives its expected id from the same two preferences.
            put(
                "userId",
                prefs.backendUserId.first()
                    ?: prefs.accountId.first()
                    ?: "local"
            )
            // JSONObject.put with a null value removes the key, so a missing profile leaves
            // "profile" absent; decodeRestoreRoom treats absent and JSON null alike.
            put("profile", profile?.let { entityToJson(it) })
            put("muscleGoals", JSONArray(muscleGoals.map { entityToJson(it) }))
            put("sessions", JSONArray(sessions.map { entityToJson(it) }))
            put("history", JSONArray(history.map { entityToJson(it) }))
            put("achievementEntries", JSONArray(achievementEntries.map { entityToJson(it) }))
            put("achievementRecords", JSONArray(achievementRecords.map { entityToJson(it) }))
            put("techniqueAnalyses", JSONArray(techniqueAnalyses.map { entityToJson(it) }))
            // Enum-valued preferences are stored by name and JSON-valued ones as raw strings;
            // nullable values that come back null leave their key out.
            put("preferences", JSONObject().apply {
                put("loggedIn", prefs.isLoggedIn.first())
                put("onboardingDone", prefs.onboardingDone.first())
                put("authMethod", prefs.authMethod.first().name)
                put("theme", prefs.themeMode.first().name)
                put("language", prefs.language.first().name)
                put("healthConnected", prefs.healthConnected.first())
                put("menuType", prefs.menuNavigationType.first().name)
                put("goalsMatrixJson", prefs.goalsMatrixJson.first())
                put("planJson", prefs.planJson.first())
                put("tipsJson", prefs.tipsJson.first())
                put("scheduleJson", prefs.scheduleJson.first())
                put("measurementsJson", prefs.measurementsJson.first())
                put("notificationSettingsJson", prefs.notificationSettingsJson.first())
                put("profilePhotoUri", prefs.profilePhotoUri.first())
                put("accountId", prefs.accountId.first())
                put("accountEmail", prefs.accountEmail.first())
                put("accountCreatedAt", prefs.accountCreatedAt.first())
                put("backupFrequency", prefs.backupFrequency.first().name)
                put("backupAutoEnabled", prefs.backupAutoEnabled.first())
                put("backupDestination", prefs.backupDestination.first().name)
                put(
                    "measurementReminderFrequency",
                    prefs.measurementReminderFrequency.first().name
                )
                put("measurementPushEnabled", prefs.measurementPushEnabled.first())
                put("measurementPushHour", prefs.measurementPushHour.first())
                put("measurementPushMinute", prefs.measurementPushMinute.first())
                put("measurementPushWeekday", prefs.measurementPushWeekday.first())
                put("googleDriveConnected", prefs.googleDriveConnected.first())
                put("energyReserveJson", prefs.energyReserveJson.first())
            })
        }
        // Signing runs after every field has been added; version-3 restores check the result with
        // BackupPayloadValidator.isValid.
        BackupPayloadValidator.sign(root)

        // Re-parsing the written file confirms the data on disk parses and carries the current
        // version. check throws IllegalStateException otherwise and leaves the temp file behind.
        tempFile.writeText(root.toString(2))
        check(JSONObject(tempFile.readText()).optInt("schemaVersion") == CURRENT_SCHEMA_VERSION)
        if (privateCopy) {
            CloudBackupSafety.validate(tempFile)
        }
        // The atomic move means outputFile appears whole or not at all. If that move throws for
        // any reason, a plain replacing move is tried, and its failure propagates.
        try {
            Files.move(
                tempFile.toPath(),
                outputFile.toPath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING
            )
        } catch (_: Throwable) {
            Files.move(
                tempFile.toPath(),
                outputFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING
            )
        }

        // Descending name order equals newest-first because of the fixed prefix and timestamp;
        // with 9 matching files, drop(7) leaves the 2 oldest to delete.
        if (!privateCopy) {
            dir.listFiles()
                ?.filter { it.isFile && it.name.startsWith("aitrainer_backup_") && it.name.endsWith(".json") }
                ?.sortedByDescending { it.name }
                ?.drop(MAX_BACKUP_FILES)
                ?.forEach { it.delete() }
            prefs.setLastBackup(System.currentTimeMillis(), outputFile.absolutePath)
        }

        return outputFile
    }

    /**
     * The RestoreEngine stages the file with false as its second argument. A CancellationException
     * is rethrown from onFailure so it escapes instead of being mapped. Other Exceptions are
     * reported (Errors are not). RestoreFailure is kept as is, and everything else goes through
     * mapRestoreError. recoverCatching captures that rethrow, so the caller still receives a
     * failed Result.
     */
    override suspend fun restoreFromBackup(file: File): Result<Unit> {
        return runCatching {
            restoreEngine.get().stage(file, false)
            Unit
        }.onFailure { error ->
            if (error is CancellationException) throw error
        }.recoverCatching { error ->
            if (error is Exception) reportRestoreFailure(error)
            throw when (error) {
                is RestoreFailure -> error
                else -> mapRestoreError(error)
            }
        }
    }

    /** Parses/validates a complete replacement image before any side effect. */
    internal fun decodeRestoreRoom(root: JSONObject): RestoreDatabaseImage {
        // Schema 2 backups may lack the achievement tables; they are read as empty.
        fun <T> rows(key: String, decode: (JSONObject) -> T): List<T> {
            // A missing array throws JSONException through getJSONArray. The exception is the two
            // achievement arrays in a version-2 file, with the version read from "schemaVersion"
            // and then "version". Those become empty. Each element must be an object or
            // getJSONObject throws.
            val source = root.optJSONArray(key)
                ?: if (root.optInt("schemaVersion", root.optInt("version")) == 2 &&
                    key in setOf("achievementEntries", "achievementRecords")
                ) JSONArray() else root.getJSONArray(key)
            return List(source.length()) { index -> decode(source.getJSONObject(index)) }
        }
        // The profile is optional and yields zero or one row. The whole image passes validate()
        // before it is returned, so a bad backup fails before any table is touched.
        return RestoreDatabaseImage(
            profiles = if (root.has("profile") && !root.isNull("profile")) {
                listOf(root.getJSONObject("profile").jsonToProfile())
            } else emptyList(),
            goals = rows("muscleGoals") { it.jsonToMuscleGoal() },
            sessions = rows("sessions") { it.jsonToSession() },
            history = rows("history") { it.jsonToHistory() },
            entries = rows("achievementEntries") { it.jsonToAchievementEntry() },
            records = rows("achievementRecords") { it.jsonToAchievementRecord() },
            techniques = if (root.has("techniqueAnalyses")) {
                // A present but empty array gives an empty list, which clears the table on
                // replace. A missing key gives null, which replaceRestoreRoom uses to keep
                // existing analyses.
                rows("techniqueAnalyses") { it.jsonToTechnique() }
            } else null
        ).validate()
    }

    /** Builds a representation of every owned Room table. */
    internal suspend fun captureRestoreRoom(): JSONObject = database.withTransaction {
        // Reading every table inside one transaction gives a consistent snapshot; validate() runs
        // before the image is turned into JSON.
        RestoreDatabaseImage(
            profiles = database.userProfileDao().getAll(),
            goals = database.muscleGoalDao().getAll(),
            sessions = database.workoutSessionDao().getAll(),
            history = database.workoutHistoryDao().getAll(),
            entries = database.achievementDao().getEntries(),
            records = database.achievementDao().getRecords(),
            techniques = database.techniqueAnalysisDao().getAll()
        ).validate().json()
    }

    /**
     * Replaces every owned Room table inside one transaction. The checkpoint is called
     * after the deletes and again before the transaction commits.
     */
    internal suspend fun replaceRestoreRoom(
        root: JSONObject,
        checkpoint: (String) -> Unit = {}
    ) {
        // JSON carrying "internalRoomSnapshot" goes through RestoreDatabaseImage.parse, and
        // anything else is decoded as a backup file. Both run before the transaction, so malformed
        // input throws before any delete.
        val image = if (root.has("internalRoomSnapshot")) {
            RestoreDatabaseImage.parse(root)
        } else decodeRestoreRoom(root)
        // Deletes come before inserts so no old row survives. If any DAO call or the checkpoint
        // throws, withTransaction rolls back and the previous tables stay intact.
        database.withTransaction {
            database.userProfileDao().deleteAll()
            database.muscleGoalDao().deleteAll()
            database.workoutSessionDao().deleteAll()
            database.workoutHistoryDao().deleteAll()
            database.achievementDao().deleteEntries()
            database.achievementDao().deleteRecords()
            // With no technique list in the image, the table is left as is, so backups without
            // "techniqueAnalyses" keep stored analyses.
            if (image.techniques != null) database.techniqueAnalysisDao().deleteAll()
            checkpoint("ROOM_DELETED")

            image.profiles.forEach { database.userProfileDao().upsert(it) }
            database.muscleGoalDao().upsertAll(image.goals)
            image.sessions.forEach { database.workoutSessionDao().upsert(it) }
            image.history.forEach { database.workoutHistoryDao().insert(it) }
            database.achievementDao().insertEntries(image.entries)
            database.achievementDao().upsertRecords(image.records)
            image.techniques?.forEach { database.techniqueAnalysisDao().insert(it) }
            // Still inside the transaction, so a throwing callback here undoes both the deletes
            // and the inserts.
            checkpoint("ROOM_BEFORE_COMMIT")
        }
    }

    /**
     * The version comes from "schemaVersion", then "version", then 0. A missing version (0) or
     * anything outside 2..3 is rejected. Version 2 returns early without the payload check.
     * Version 3 must pass BackupPayloadValidator.isValid against the backend id or account id,
     * which may be null.
     */
    private suspend fun validateBackup(root: JSONObject) {
        val schemaVersion = root.optInt("schemaVersion", root.optInt("version", 0))
        if (schemaVersion !in MIN_SUPPORTED_SCHEMA_VERSION..CURRENT_SCHEMA_VERSION) {
            throw BackupRestoreException(BACKUP_ERROR_UNSUPPORTED)
        }
        if (schemaVersion < 3) return
        val expectedUserId = prefs.backendUserId.first() ?: prefs.accountId.first()
        if (!BackupPayloadValidator.isValid(root, expectedUserId)) {
            throw BackupRestoreException(BACKUP_ERROR_UNSUPPORTED)
        }
    }

    /**
     * An existing BackupRestoreException keeps its code; any other throwable becomes the
     * read-error code.
     */
    private fun mapRestoreError(error: Throwable): BackupRestoreException = when (error) {
        is BackupRestoreException -> error
        is JSONException -> BackupRestoreException(BACKUP_ERROR_READ)
        else -> BackupRestoreException(BACKUP_ERROR_READ)
    }

    /**
     * Keys mirror jsonToProfile exactly; a renamed key makes restore throw on the matching get
     * call.
     */
    private fun entityToJson(entity: UserProfileEntity): JSONObject = JSONObject().apply {
        put("id", entity.id)
        put("displayName", entity.displayName)
        put("sex", entity.sex)
        put("age", entity.age)
        put("heightCm", entity.heightCm)
        put("weightKg", entity.weightKg)
        put("trainingLevel", entity.trainingLevel)
        put("workoutsPerWeek", entity.workoutsPerWeek)
        put("sessionDurationMin", entity.sessionDurationMin)
        put("trainingPlace", entity.trainingPlace)
        put("equipmentJson", entity.equipmentJson)
        put("limitationsJson", entity.limitationsJson)
        put("mainGoal", entity.mainGoal)
        put("onboardingCompleted", entity.onboardingCompleted)
    }

    /**
     * Every field is required; height and weight are read as doubles and narrowed to Float.
     */
    private fun JSONObject.jsonToProfile(): UserProfileEntity = UserProfileEntity(
        id = getString("id"),
        displayName = getString("displayName"),
        sex = getString("sex"),
        age = getInt("age"),
        heightCm = getDouble("heightCm").toFloat(),
        weightKg = getDouble("weightKg").toFloat(),
        trainingLevel = getString("trainingLevel"),
        workoutsPerWeek = getInt("workoutsPerWeek"),
        sessionDurationMin = getInt("sessionDurationMin"),
        trainingPlace = getString("trainingPlace"),
        equipmentJson = getString("equipmentJson"),
        limitationsJson = getString("limitationsJson"),
        mainGoal = getString("mainGoal"),
        onboardingCompleted = getBoolean("onboardingCompleted")
    )

    /**
     * Read back by jsonToMuscleGoal, which requires all five keys.
     */
    private fun entityToJson(entity: MuscleGoalEntity): JSONObject = JSONObject().apply {
        put("id", entity.id)
        put("muscleGroup", entity.muscleGroup)
        put("goalType", entity.goalType)
        put("priority", entity.priority)
        put("frequencyPerWeek", entity.frequencyPerWeek)
    }

    /**
     * A null planId, timestamp or aiSummary removes its key on put; jsonToSession turns the
     * missing values back into null.
     */
    private fun entityToJson(entity: WorkoutSessionEntity): JSONObject = JSONObject().apply {
        put("id", entity.id)
        put("planId", entity.planId)
        put("title", entity.title)
        put("status", entity.status)
        put("startedAtMillis", entity.startedAtMillis)
        put("finishedAtMillis", entity.finishedAtMillis)
        put("exercisesJson", entity.exercisesJson)
        put("aiSummary", entity.aiSummary)
    }

    /**
     * Read back by jsonToHistory, which requires every key, including summary and reportJson.
     */
    private fun entityToJson(entity: WorkoutHistoryEntity): JSONObject = JSONObject().apply {
        put("id", entity.id)
        put("title", entity.title)
        put("dateMillis", entity.dateMillis)
        put("durationMin", entity.durationMin)
        put("setsCompleted", entity.setsCompleted)
        put("summary", entity.summary)
        put("reportJson", entity.reportJson)
    }

    /**
     * All twelve keys are required by jsonToAchievementEntry on restore.
     */
    private fun entityToJson(entity: AchievementEntryEntity): JSONObject = JSONObject().apply {
        put("id", entity.id)
        put("exerciseSlug", entity.exerciseSlug)
        put("exerciseName", entity.exerciseName)
        put("recordedAtMillis", entity.recordedAtMillis)
        put("metricType", entity.metricType)
        put("value", entity.value)
        put("setsSummary", entity.setsSummary)
        put("sourceWorkoutId", entity.sourceWorkoutId)
        put("pain", entity.pain)
        put("place", entity.place)
        put("muscleContext", entity.muscleContext)
        put("goalContext", entity.goalContext)
    }

    /**
     * Records carry no id. A null previousRecordValue drops its key, and jsonToAchievementRecord
     * reads the missing key back as null.
     */
    private fun entityToJson(entity: AchievementRecordEntity): JSONObject = JSONObject().apply {
        put("exerciseSlug", entity.exerciseSlug)
        put("exerciseName", entity.exerciseName)
        put("metricType", entity.metricType)
        put("recordValue", entity.recordValue)
        put("recordDateMillis", entity.recordDateMillis)
        put("previousRecordValue", entity.previousRecordValue)
    }

    /**
     * thumbnailPath is always written as explicit JSON null, and jsonToTechnique always sets it to
     * null, so thumbnails never round-trip.
     */
    private fun entityToJson(entity: TechniqueAnalysisEntity): JSONObject = JSONObject().apply {
        put("id", entity.id)
        put("exerciseId", entity.exerciseId)
        put("exerciseSlug", entity.exerciseSlug)
        put("exerciseName", entity.exerciseName)
        put("analyzedAtMillis", entity.analyzedAtMillis)
        put("mediaKind", entity.mediaKind)
        put("resultJson", entity.resultJson)
        put("thumbnailPath", JSONObject.NULL)
    }

    /**
     * Every key is required; a missing or mistyped value throws JSONException, which aborts the
     * whole decode.
     */
    internal fun JSONObject.jsonToMuscleGoal(): MuscleGoalEntity = MuscleGoalEntity(
        id = getString("id"),
        muscleGroup = getString("muscleGroup"),
        goalType = getString("goalType"),
        priority = getString("priority"),
        frequencyPerWeek = getInt("frequencyPerWeek")
    )

    /**
     * optString returns "" for a missing key, so blank or missing planId and aiSummary become
     * null. optLong returns 0 when a key is missing, so a missing, zero or negative timestamp
     * becomes null.
     */
    internal fun JSONObject.jsonToSession(): WorkoutSessionEntity = WorkoutSessionEntity(
        id = getString("id"),
        planId = optString("planId").ifBlank { null },
        title = getString("title"),
        status = getString("status"),
        startedAtMillis = optLong("startedAtMillis").takeIf { it > 0L },
        finishedAtMillis = optLong("finishedAtMillis").takeIf { it > 0L },
        exercisesJson = getString("exercisesJson"),
        aiSummary = optString("aiSummary").takeIf { it.isNotBlank() }
    )

    /**
     * dateMillis must be present and numeric; getLong throws otherwise.
     */
    internal fun JSONObject.jsonToHistory(): WorkoutHistoryEntity = WorkoutHistoryEntity(
        id = getString("id"),
        title = getString("title"),
        dateMillis = getLong("dateMillis"),
        durationMin = getInt("durationMin"),
        setsCompleted = getInt("setsCompleted"),
        summary = getString("summary"),
        reportJson = getString("reportJson")
    )

    /**
     * value is read as a double and narrowed to Float, matching how entityToJson wrote it.
     */
    internal fun JSONObject.jsonToAchievementEntry(): AchievementEntryEntity = AchievementEntryEntity(
        id = getString("id"),
        exerciseSlug = getString("exerciseSlug"),
        exerciseName = getString("exerciseName"),
        recordedAtMillis = getLong("recordedAtMillis"),
        metricType = getString("metricType"),
        value = getDouble("value").toFloat(),
        setsSummary = getString("setsSummary"),
        sourceWorkoutId = getString("sourceWorkoutId"),
        pain = getBoolean("pain"),
        place = getString("place"),
        muscleContext = getString("muscleContext"),
        goalContext = getString("goalContext")
    )

    /**
     * optDouble returns NaN for a missing key, so an absent previousRecordValue maps to null
     * rather than a number.
     */
    internal fun JSONObject.jsonToAchievementRecord(): AchievementRecordEntity =
        AchievementRecordEntity(
            exerciseSlug = getString("exerciseSlug"),
            exerciseName = getString("exerciseName"),
            metricType = getString("metricType"),
            recordValue = getDouble("recordValue").toFloat(),
            recordDateMillis = getLong("recordDateMillis"),
            previousRecordValue = optDouble("previousRecordValue").takeIf { !it.isNaN() }
                ?.toFloat()
        )

    /**
     * thumbnailPath is set to null whatever the JSON holds.
     */
    internal fun JSONObject.jsonToTechnique(): TechniqueAnalysisEntity = TechniqueAnalysisEntity(
        id = getString("id"),
        exerciseId = getString("exerciseId"),
        exerciseSlug = getString("exerciseSlug"),
        exerciseName = getString("exerciseName"),
        analyzedAtMillis = getLong("analyzedAtMillis"),
        mediaKind = getString("mediaKind"),
        thumbnailPath = null,
        resultJson = getString("resultJson")
    )

    /**
     * A missing key and an explicit JSON null both give null here; blank strings also become null.
     */
    private fun JSONObject.optNullableString(key: String): String? =
        if (has(key) && !isNull(key)) optString(key).ifBlank { null } else null

    /**
     * A missing key or JSON null gives null; any other value goes through optBoolean.
     */
    private fun JSONObject.optNullableBoolean(key: String): Boolean? =
        if (has(key) && !isNull(key)) optBoolean(key) else null

    /**
     * A missing key or JSON null gives null; a value that cannot be read as a number gives
     * optLong's default of 0.
     */
    private fun JSONObject.optNullableLong(key: String): Long? =
        if (has(key) && !isNull(key)) optLong(key) else null

    /**
     * Same rule as optNullableLong, but through optInt, which likewise gives 0 for a value that
     * cannot be read as a number.
     */
    private fun JSONObject.optNullableInt(key: String): Int? =
        if (has(key) && !isNull(key)) optInt(key) else null
}
