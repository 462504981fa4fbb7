/*
 * Keeps the restore control, source and snapshot files in one directory. Only those three names
 * are accepted, and symlinks are refused on the directory, the target and its temp file. Each
 * write goes to name.tmp, is fsynced, then is atomically moved over the target, and the directory
 * is synced afterward, so a reader sees either the old file or the new one. The control record
 * sits inside a schema-2 envelope whose data string carries its own SHA-256. readRecord checks
 * that hash and the record's ids, phase and source hash.
 */
package com.lannera.aitrainer.core.restore

import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID

import org.json.JSONObject

class RestoreDisk(val directory: File, private val sync: RestoreDirectorySync) {
    fun file(name: String): File {
        require(name in setOf("control.json", "source.json", "snapshot.json"))
        require(!Files.isSymbolicLink(directory.toPath()))
        val target = File(directory, name)
        require(!Files.isSymbolicLink(target.toPath()))
        require(!Files.isSymbolicLink(File(directory, "$name.tmp").toPath()))
        return target
    }

    /**
     * The default limit is 160 MiB. The length check rejects empty files, and the byte recount
     * after decoding applies the limit to the text actually read.
     */
    fun read(name: String, limit: Long = 160L * 1024 * 1024): String {
        val target = file(name)
        require(target.isFile && target.length() in 1..limit)
        val raw = target.readText(Charsets.UTF_8)
        require(raw.toByteArray(Charsets.UTF_8).size <= limit)
        return raw
    }

    fun write(name: String, raw: String) {
        if (!directory.exists()) {
            check(directory.mkdirs())
            // When the directory had to be created, its parent is synced so the new entry survives
            // a crash.
            sync.sync(directory.parentFile!!)
        }
        val target = file(name)
        val temporary = File(directory, "$name.tmp")
        FileOutputStream(temporary).use {
            it.write(raw.toByteArray(Charsets.UTF_8))
            it.fd.sync()
        }
        Files.move(
            temporary.toPath(),
            target.toPath(),
            StandardCopyOption.ATOMIC_MOVE,
            StandardCopyOption.REPLACE_EXISTING,
        )
        sync.sync(directory)
    }

    fun writeRecord(record: JSONObject) {
        // The record is embedded as a string, so the hash covers exactly the bytes that readRecord
        // parses back.
        val data = record.toString()
        val envelope = JSONObject()
            .put("schemaVersion", 2)
            .put("data", data)
            .put("sha256", restoreHash(data.toByteArray(Charsets.UTF_8)))
            .toString()
        write("control.json", envelope)
    }

    fun readRecord(): JSONObject {
        val envelope = restoreJson(read("control.json", 64L * 1024))
        require(envelope.getInt("schemaVersion") == 2)
        val data = envelope.getString("data")
        require(envelope.getString("sha256") == restoreHash(data.toByteArray(Charsets.UTF_8)))
        val record = restoreJson(data)
        // process must also be a canonical lowercase UUID, so any other process value makes every
        // later readRecord fail.
        listOf("operationId", "generation", "process").forEach {
            require(UUID.fromString(record.getString(it)).toString() == record.getString(it))
        }
        require(record.getString("phase") in phases)
        require(record.getString("sourceSha").matches(Regex("[a-f0-9]{64}")))
        return record
    }

    /**
     * Removes everything except control.json, so the record's last phase stays on disk after
     * cleanup.
     */
    fun cleanup() {
        listOf("source.json", "snapshot.json", "source.json.tmp", "snapshot.json.tmp", "control.json.tmp").forEach {
            val target = File(directory, it)
            require(!Files.isSymbolicLink(target.toPath()))
            if (target.exists()) check(target.delete())
        }
        sync.sync(directory)
    }

    companion object {
        val phases = setOf(
            "STAGING",
            "REQUESTED",
            "PREPARING",
            "PREPARED",
            "APPLYING_ROOM",
            "APPLYING_PREFS",
            "ROLLING_BACK",
            "COMMITTED",
            "ROLLED_BACK",
            "ABORTED",
        )
    }
}
