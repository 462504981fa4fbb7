/*
 * Classifies a recovery directory at startup as READY, RECOVERY_REQUIRED or RECOVERY_FAILED. A
 * missing or empty directory is READY. Any other directory must hold only a regular, non-symlink
 * control.json of 1 to 8192 bytes. That file must be one JSON object with exactly five keys,
 * integer schemaVersion 1, canonical UUID strings, a known phase, and a SHA-256 hex digest over
 * the version, ids and phase joined by newlines. Any mismatch or parsing exception gives
 * RECOVERY_FAILED, and only a fully valid record gives RECOVERY_REQUIRED.
 */
package com.lannera.aitrainer.core.restore

import java.io.File
import java.io.FileInputStream
import java.nio.file.Files
import java.nio.file.LinkOption
import java.security.MessageDigest
import java.util.UUID

import org.json.JSONObject
import org.json.JSONTokener

class FileRecoveryRecordReader(private val directory: File) : RecoveryRecordReader {
    override suspend fun inspect(): StartupRecoveryState {
        // A symlinked directory is refused before any other test, so it is never followed.
        if (Files.isSymbolicLink(directory.toPath())) return StartupRecoveryState.RECOVERY_FAILED
        if (Files.notExists(directory.toPath(), LinkOption.NOFOLLOW_LINKS)) return StartupRecoveryState.READY
        if (!directory.isDirectory) return StartupRecoveryState.RECOVERY_FAILED
        // listFiles returns null on an I/O error, which counts as a failure rather than an empty
        // directory.
        val names = directory.listFiles()?.map { it.name }?.toSet() ?: return StartupRecoveryState.RECOVERY_FAILED
        if (names.isEmpty()) return StartupRecoveryState.READY
        val control = File(directory, "control.json")
        if (names != setOf(control.name) || Files.isSymbolicLink(control.toPath()) || !control.isFile)
            return StartupRecoveryState.RECOVERY_FAILED
        // Reads one byte past the limit so an oversized record can be detected.
        val raw = FileInputStream(control).use { input ->
            val bytes = ByteArray(MAX_BYTES + 1)
            var offset = 0
            // read may return fewer bytes than asked, so the loop keeps going until end of stream
            // or a full buffer.
            while (offset < bytes.size) {
                val read = input.read(bytes, offset, bytes.size - offset)
                if (read < 0) break
                offset += read
            }
            bytes.copyOf(offset)
        }
        if (raw.isEmpty() || raw.size > MAX_BYTES) return StartupRecoveryState.RECOVERY_FAILED
        return parse(String(raw, Charsets.UTF_8))
    }

    private fun parse(raw: String): StartupRecoveryState { return try {
        val tokener = JSONTokener(raw)
        val root = JSONObject(tokener)
        // nextClean returns the zero char only at end of input, so any non-whitespace after the
        // object fails.
        if (tokener.nextClean() != 0.toChar()) return StartupRecoveryState.RECOVERY_FAILED
        val keys = root.keys().asSequence().toSet()
        if (keys != setOf("schemaVersion", "operationId", "generation", "phase", "sha256"))
            return StartupRecoveryState.RECOVERY_FAILED
        // Only an integer 1 passes, so a string "1" is rejected.
        if (root.get("schemaVersion") != 1) return StartupRecoveryState.RECOVERY_FAILED
        val operation = root.get("operationId") as? String ?: return StartupRecoveryState.RECOVERY_FAILED
        val generation = root.get("generation") as? String ?: return StartupRecoveryState.RECOVERY_FAILED
        val phase = root.get("phase") as? String ?: return StartupRecoveryState.RECOVERY_FAILED
        val sha = root.get("sha256") as? String ?: return StartupRecoveryState.RECOVERY_FAILED
        // Round-tripping through UUID.fromString rejects non-canonical forms such as uppercase,
        // because toString yields lowercase. A malformed id throws into the catch. For phase
        // PREPARED the hashed text is "1\n<operationId>\n<generation>\nPREPARED".
        if (UUID.fromString(operation).toString() != operation ||
            UUID.fromString(generation).toString() != generation ||
            phase !in phases ||
            sha != digest("1\n$operation\n$generation\n$phase")
        ) return StartupRecoveryState.RECOVERY_FAILED
        StartupRecoveryState.RECOVERY_REQUIRED
    } catch (e: Exception) {
        StartupRecoveryState.RECOVERY_FAILED
    } }

    /**
     * Produces lowercase hex with two digits per byte, so the result is 64 characters long.
     */
    private fun digest(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    companion object {
        private const val MAX_BYTES = 8192
        private val phases = setOf("REQUESTED", "PREPARED", "APPLYING_ROOM", "APPLYING_PREFS", "ROLLING_BACK")
    }
}
