package com.lannera.aitrainer.core.restore

import java.security.MessageDigest

import org.json.JSONObject
import org.json.JSONTokener

const val RESTORE_LIMIT = 50L * 1024 * 1024

/**
 * Lowercase hex, always 64 characters for SHA-256.
 */
fun restoreHash(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

fun restoreJson(raw: String): JSONObject {
    val tokener = JSONTokener(raw)
    val value = JSONObject(tokener)
    // Rejects anything but whitespace after the object; for example, "{}x" fails.
    require(tokener.nextClean() == 0.toChar())
    return value
}
