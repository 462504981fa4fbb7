/*
 * Runs a crash-resumable replacement of the app's Room data and preferences from a JSON archive,
 * journaling each step in a control record through RestoreDisk. stage validates the archive,
 * copies it to source.json and leaves the record at REQUESTED. A later inspect from a different
 * process id then snapshots the current data, replaces Room and then preferences, verifies both
 * against the archive, and marks the record COMMITTED. A failure before the snapshot is in place
 * aborts the restore, and a failure after that rolls back from snapshot.json. The public entry
 * points serialize on one mutex, and outcome publishes the last result.
 */
package com.lannera.aitrainer.core.restore

import com.google.gson.JsonParser
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import org.json.JSONTokener

/**
 * A 50 MiB cap on archive text, shared by staging, the source read and readRestoreRaw.
 */
const val RESTORE_LIMIT = 50L * 1024 * 1024

/**
 * Lowercase hex SHA-256; every hash stored in the control record is compared as this text.
 */
fun restoreHash(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/**
 * Accepts exactly one JSON object. Trailing non-whitespace fails the require, and malformed input
 * throws from JSONObject.
 */
fun restoreJson(raw: String): JSONObject {
    val tokener = JSONTokener(raw)
    val value = JSONObject(tokener)
    require(tokener.nextClean() == 0.toChar())
    return value
}

/**
 * Acts as a RecoveryRecordReader itself and falls back to legacy when no schema-2 control file
 * exists.
 */
class RestoreEngine(
    private val disk: RestoreDisk,
    internal val storage: RestoreStorage,
    private val process: String,
    private val legacy: RecoveryRecordReader,
    private val faults: RestoreFaults = RestoreFaults {}
) : RecoveryRecordReader {
    // Serializes stage, cancelPending and inspect, so only one of them touches the restore files
    // at a time.
    private val gate = Mutex()
    // Stays null until a restore resolves, then holds restore_success, restore_rolled_back or
    // restore_not_applied.
    private val mutableOutcome = MutableStateFlow<String?>(null)
    val outcome: StateFlow<String?> = mutableOutcome.asStateFlow()

    suspend fun stage(file: File, cloud: Boolean) = restoreStep(RestoreStage.JOURNAL, RestoreReason.JOURNAL_FAILED) { gate.withLock {
        val archiveText = restoreStep(RestoreStage.READ, RestoreReason.READ_FAILED) { check(file.length() <= RESTORE_LIMIT); file.readText() }
        val archive = restoreStep(RestoreStage.READ, RestoreReason.INVALID_ARCHIVE) { restoreJson(archiveText) }
        storage.validate(archive, cloud)
        restoreStep(RestoreStage.ACTIVE, RestoreReason.ACTIVE_PRESENT) { check(!storage.hasActive()) }
        // A leftover record in a terminal phase is cleaned up, but a pending one blocks staging.
        // Without a control file, the legacy reader must report READY.
        if (disk.file("control.json").exists()) {
            if (disk.readRecord().getString("phase") !in terminal) throw IllegalStateException("restore_pending")
            disk.cleanup()
        } else if (legacy.inspect() != StartupRecoveryState.READY) throw IllegalStateException("restore_state")
        // owner holds a hash of storage.owner(), or an empty string when there is none. inspect
        // compares it so the restore is not applied under a different owner.
        val record = JSONObject()
            .put("operationId", UUID.randomUUID().toString())
            .put("generation", UUID.randomUUID().toString())
            .put("process", process)
            .put("phase", "STAGING")
            .put("cloud", cloud)
            .put("owner", storage.owner()?.let { restoreHash(it.toByteArray(Charsets.UTF_8)) } ?: "")
            .put("sourceSha", restoreHash(archiveText.toByteArray(Charsets.UTF_8)))
        // The record is persisted at STAGING before the source is written, so a crash mid-copy is
        // aborted at the next inspect.
        disk.writeRecord(record)
        faults.at("STAGING")
        disk.write("source.json", archiveText)
        // Reads the written source back and compares its hash with sourceSha before advancing to
        // REQUESTED.
        check(restoreHash(disk.read("source.json").toByteArray(Charsets.UTF_8)) == record.getString("sourceSha"))
        record.put("phase", "REQUESTED")
        disk.writeRecord(record)
        faults.at("REQUESTED")
    }}

    // Only a restore not yet taken up, in STAGING or REQUESTED, can be cancelled, and the record
    // stays as ABORTED after cleanup.
    suspend fun cancelPending() = gate.withLock {
        val record = disk.readRecord()
        check(record.getString("phase") in setOf("STAGING", "REQUESTED"))
        record.put("phase", "ABORTED")
        disk.writeRecord(record)
        disk.cleanup()
    }

    override suspend fun inspect(): StartupRecoveryState = gate.withLock {
        if (!disk.file("control.json").exists()) return@withLock legacy.inspect()
        // A control file without integer schemaVersion 2 is handed to the legacy reader.
        if (restoreJson(disk.read("control.json", 64 * 1024L)).optInt("schemaVersion") != 2) return@withLock legacy.inspect()
        val record = disk.readRecord()
        val phase = record.getString("phase")
        if (phase in terminal) return@withLock StartupRecoveryState.READY.also { disk.cleanup() }
        // In these phases nothing in storage has been replaced yet, so the restore is aborted.
        if (phase in setOf("STAGING", "PREPARING")) return@withLock abort(record)
        // The remaining non-terminal phases (PREPARED, APPLYING_ROOM, APPLYING_PREFS and
        // ROLLING_BACK) roll back from the snapshot.
        if (phase != "REQUESTED") return@withLock recover(record)
        // The restore is applied only when the recorded process differs from this one. The staging
        // process itself gets RECOVERY_REQUIRED.
        if (record.getString("process") == process) return@withLock StartupRecoveryState.RECOVERY_REQUIRED
        try {
            if ((storage.owner()?.let { restoreHash(it.toByteArray(Charsets.UTF_8)) } ?: "") != record.getString("owner")) throw IllegalStateException("restore_owner")
            if (storage.hasActive()) throw IllegalStateException("restore_active")
            // The source read is capped at RESTORE_LIMIT (50 MiB).
            val archiveText = disk.read("source.json", RESTORE_LIMIT)
            require(restoreHash(archiveText.toByteArray(Charsets.UTF_8)) == record.getString("sourceSha"))
            val archive = restoreJson(archiveText)
            storage.validate(archive, record.getBoolean("cloud"))
            // A failure from here until PREPARED is persisted still aborts, because storage is
            // untouched.
            record.put("phase", "PREPARING")
            disk.writeRecord(record)
            faults.at("PREPARING")
            val originalRoom = storage.roomSnapshot()
            val originalPreferences = storage.preferencesSnapshot()
            storage.validateSnapshot(originalRoom, originalPreferences)
            val snapshot = JSONObject()
                .put("operationId", record.getString("operationId"))
                .put("room", originalRoom)
                .put("preferences", originalPreferences)
                .toString()
            disk.write("snapshot.json", snapshot)
            // snapshotSha is set only in memory and verified before PREPARED writes it, so the
            // hash reaches disk only alongside a readable snapshot.
            record.put("snapshotSha", restoreHash(snapshot.toByteArray(Charsets.UTF_8)))
            verifiedSnapshot(record)
            faults.at("SNAPSHOT")
            record.put("phase", "PREPARED")
            disk.writeRecord(record)
            faults.at("PREPARED")
            // Preferences are derived from the archive while the phase is still PREPARED, so a
            // failure here rolls back a store that has not yet been changed.
            val incomingPreferences = storage.archivePreferences(archive)
            record.put("phase", "APPLYING_ROOM")
            disk.writeRecord(record)
            storage.replaceRoom(archive)
            faults.at("ROOM")
            record.put("phase", "APPLYING_PREFS")
            disk.writeRecord(record)
            storage.replacePreferences(incomingPreferences)
            faults.at("PREFERENCES")
            // Both stores are compared to the archive as parsed JSON trees, so formatting and
            // object key order do not matter.
            check(same(storage.roomSnapshot(), storage.canonicalRoom(archive)))
            check(same(storage.preferencesSnapshot(), incomingPreferences))
            record.put("phase", "COMMITTED")
            disk.writeRecord(record)
            faults.at("COMMITTED")
            disk.cleanup()
            mutableOutcome.value = "restore_success"
            StartupRecoveryState.READY
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Exception) {
            // Resolve the failure from the phase that was last persisted.
            val record = disk.readRecord()
            val phase = record.getString("phase")
            // For example, a throw inside replaceRoom leaves APPLYING_ROOM on disk and leads to
            // recover.
            if (phase in setOf("STAGING", "REQUESTED", "PREPARING")) abort(record)
            else if (phase == "COMMITTED") StartupRecoveryState.READY.also { disk.cleanup() }
            else recover(record)
        }
    }

    // NonCancellable keeps a started rollback from being cut off between the Room and preferences
    // replacement. Any error leaves the record as last written and returns RECOVERY_FAILED.
    private suspend fun recover(record: JSONObject): StartupRecoveryState = withContext(NonCancellable) {
        try {
            val snapshot = verifiedSnapshot(record)
            record.put("phase", "ROLLING_BACK")
            disk.writeRecord(record)
            faults.at("ROLLING_BACK")
            storage.replaceRoom(snapshot.getJSONObject("room"))
            faults.at("ROLLBACK_ROOM")
            storage.replacePreferences(snapshot.getJSONObject("preferences"))
            faults.at("ROLLBACK_PREFERENCES")
            check(same(storage.roomSnapshot(), storage.canonicalRoom(snapshot.getJSONObject("room"))))
            check(same(storage.preferencesSnapshot(), snapshot.getJSONObject("preferences")))
            record.put("phase", "ROLLED_BACK").put("generation", UUID.randomUUID().toString())
            disk.writeRecord(record)
            disk.cleanup()
            mutableOutcome.value = "restore_rolled_back"
            StartupRecoveryState.READY
        } catch (failure: Exception) {
            StartupRecoveryState.RECOVERY_FAILED
        }
    }

    // Checks the snapshot file against the recorded hash and operation id, then has storage
    // validate both parts. Any mismatch throws.
    private suspend fun verifiedSnapshot(record: JSONObject): JSONObject {
        val snapshotText = disk.read("snapshot.json")
        check(record.getString("snapshotSha") == restoreHash(snapshotText.toByteArray(Charsets.UTF_8)))
        val snapshot = restoreJson(snapshotText)
        check(snapshot.getString("operationId") == record.getString("operationId"))
        storage.validateSnapshot(snapshot.getJSONObject("room"), snapshot.getJSONObject("preferences"))
        return snapshot
    }

    // Called only in phases where storage has not been replaced, so no rollback is needed.
    private fun abort(record: JSONObject): StartupRecoveryState {
        record.put("phase", "ABORTED")
        disk.writeRecord(record)
        disk.cleanup()
        mutableOutcome.value = "restore_not_applied"
        return StartupRecoveryState.READY
    }

    companion object {
        /**
         * Fixed key order for the Room part of an archive. profile is a single value and the rest
         * are arrays.
         */
        val roomKeys = listOf("profile", "muscleGoals", "sessions", "history", "achievementEntries", "achievementRecords")
        private val terminal = setOf("COMMITTED", "ROLLED_BACK", "ABORTED")

        /**
         * Builds a canonical Room view. A missing profile becomes JSON null, missing arrays become
         * empty, and items are sorted by their serialized text so input order does not matter. A
         * non-object item throws from getJSONObject.
         */
        fun archiveRoom(root: JSONObject): JSONObject = JSONObject().also { output ->
            roomKeys.forEach { key ->
                if (key == "profile") output.put(key, root.opt(key) ?: JSONObject.NULL)
                else {
                    val array = root.optJSONArray(key) ?: JSONArray()
                    output.put(key, JSONArray((0 until array.length()).map { array.getJSONObject(it) }.sortedBy { it.toString() }))
                }
            }
        }

        /**
         * Uses Gson JsonElement equality, which ignores object key order but keeps array order.
         */
        private fun same(left: JSONObject, right: JSONObject): Boolean {
            val leftValue = JsonParser.parseString(left.toString())
            return leftValue == JsonParser.parseString(right.toString())
        }
    }
}
