/*
 * Checks and applies backup restores against the local Room database and user preferences, with
 * the JSON encoding and decoding delegated to LocalBackupGatewayImpl. validate runs staged checks
 * in order: schema version, sensitive keys, owner, checksum, room decoding, active sessions and
 * preferences. Each check runs inside restoreStep, tagged with a stage and reason. The snapshot,
 * replace and canonical methods let a caller capture the current state, check it, and write either
 * an archive or a snapshot back.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.database.FinDatabase
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.restore.RestorePreferenceImage
import com.lannera.aitrainer.core.restore.RestoreReason
import com.lannera.aitrainer.core.restore.RestoreStage
import com.lannera.aitrainer.core.restore.RestoreStorage
import com.lannera.aitrainer.core.restore.restoreStep
import com.lannera.aitrainer.data.plan.toWorkoutPlan
import com.lannera.aitrainer.data.session.toWorkoutReport
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Provider

class AndroidRestoreStorage @Inject constructor(
    private val database: FinDatabase,
    private val prefs: UserPreferences,
    private val codec: Provider<LocalBackupGatewayImpl>
) : RestoreStorage {
    /**
     * A blank backend id counts as no signed-in owner, so the owner checks in validate need a
     * nonblank id.
     */
    override suspend fun owner():String? = prefs.backendUserId.first()?.takeIf { it.isNotBlank() }

    override suspend fun hasActive(): Boolean = database.workoutSessionDao().observeActive().first() != null

    /**
     * schemaVersion falls back to version, and only 2 and 3 pass, with cloud archives needing 3.
     * Archives holding internalRoomSnapshot, the snapshot form that canonicalRoom accepts, are
     * refused here. For example, a local version 2 archive passes, while a cloud version 2 archive
     * fails.
     */
    override suspend fun validate(archive:JSONObject,cloud:Boolean) { restoreStep(RestoreStage.INTEGRITY, RestoreReason.INVALID_ARCHIVE){val stable=archive.optInt("schemaVersion", archive.optInt("version")); require(!archive.has("internalRoomSnapshot") && stable in 2 until 4 && (!cloud || stable == 3)); require(!BackupPayloadValidator.containsSensitiveKeys(archive))}
        // Cloud archives must belong to the signed-in account; local archives only when they name an owner.
        restoreStep(RestoreStage.OWNER, RestoreReason.OWNER_MISMATCH){val current=owner(); val archived=archive.optString("userId").takeIf{it.isNotBlank() && it!="local"}; if(cloud) require(current != null && archived == current) else require(archived == null || current != null && archived == current)}
        // The checksum covers the archive without its own integrity block.
        val stable=archive.optInt("schemaVersion", archive.optInt("version")); restoreStep(RestoreStage.INTEGRITY, RestoreReason.CHECKSUM_MISMATCH){ if(stable == 3 || archive.has("integrity")){ val expected=archive.getJSONObject("integrity").getString("sha256"); val body=JSONObject(archive.toString()).also{it.remove("integrity")}; require(expected.equals(MessageDigest.getInstance("SHA-256").digest(body.toString().toByteArray(Charsets.UTF_8)).joinToString(""){"%02x".format(it)}, ignoreCase=true)) } }
        val room = restoreStep(RestoreStage.ROOM_DECODE, RestoreReason.INVALID_ROOM){ codec.get().decodeRestoreRoom(archive) }
        // This runs only after decoding succeeds, and refuses any archive holding a session whose
        // status is ACTIVE.
        restoreStep(RestoreStage.ACTIVE, RestoreReason.ACTIVE_PRESENT){ require(room.sessions.none{it.status == "ACTIVE"}) }
        // org.json constructors throw on malformed text, so building and discarding these objects
        // checks that each stored JSON column parses.
        restoreStep(RestoreStage.ROOM_DECODE, RestoreReason.INVALID_ROOM){ room.profiles.forEach{JSONArray(it.equipmentJson); JSONArray(it.limitationsJson)}; room.sessions.forEach{JSONObject(it.exercisesJson)}; room.history.forEach{require(it.reportJson.toWorkoutReport() != null)} }
        restoreStep(RestoreStage.PREFERENCES, RestoreReason.INVALID_PREFERENCES){ val prefs=RestorePreferenceImage.archive(archive)
            // Blank or literal "null" plan text means no plan. Any other plan text must parse, and
            // its workout ids must not repeat.
            val planJson=archive.getJSONObject("preferences").optString("planJson").takeIf{it.isNotBlank() && it != "null"}
            if(planJson != null){ val plan=requireNotNull(planJson.toWorkoutPlan()); require(plan.workouts.map{workout -> workout.id}.distinct().size == plan.workouts.size) }
            RestorePreferenceImage.validate(prefs) }
    }
    override suspend fun roomSnapshot(): JSONObject = codec.get().captureRestoreRoom()
    override suspend fun preferencesSnapshot(): JSONObject = prefs.captureRestorePreferences()
    /**
     * This only parses and validates, writing nothing, so a captured snapshot can be checked
     * before the replace calls.
     */
    override suspend fun validateSnapshot(room: JSONObject, preferences: JSONObject) { RestoreDatabaseImage.parse(room); RestorePreferenceImage.validate(preferences) }
    override suspend fun replaceRoom(room: JSONObject) { codec.get().replaceRestoreRoom(room) }
    override suspend fun replacePreferences(preferences: JSONObject) { prefs.replaceRestorePreferences(preferences) }
    override suspend fun archivePreferences(archive: JSONObject): JSONObject = RestorePreferenceImage.archive(archive)

    override suspend fun canonicalRoom(room: JSONObject): JSONObject {
        // Both the internal snapshot form and archives are accepted. When the parsed data has no
        // techniques, the current database rows fill the gap.
        val parsed = if(room.has("internalRoomSnapshot")) RestoreDatabaseImage.parse(room) else codec.get().decodeRestoreRoom(room)
        return parsed.copy(techniques = parsed.techniques ?: database.techniqueAnalysisDao().getAll()).json()
    }
}
