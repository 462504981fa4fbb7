/*
 * Signs and checks backup JSON. sign replaces the integrity block with a SHA-256 hex of the rest
 * of the document. isValid recomputes that hash on a copy without the block, and also checks the
 * schema range, sensitive keys and the user id.
 */
package com.lannera.aitrainer.data.export

import java.security.MessageDigest

import org.json.JSONArray
import org.json.JSONObject

object BackupPayloadValidator {
    private val SENSITIVE_KEYS = setOf(
        "password", "api_key", "secret", "client_secret",
        "authorization", "access_token", "refresh_token", "recovery_code",
    )

    /**
     * Mutates root in place, and the hash covers root.toString() after the removal, so any later
     * change to root no longer matches the stored hash.
     */
    fun sign(root: JSONObject): JSONObject {
        root.remove("integrity")
        val signature = JSONObject().put("algorithm", "SHA-256").put("sha256", root.toString().sha256())
        return root.put("integrity", signature)
    }

    fun isValid(root: JSONObject, currentUserId: String?): Boolean {
        val version = root.optInt("schemaVersion", root.optInt("version", 0))
        // Rejects versions outside the supported range, and any payload that holds a sensitive key
        // at any depth.
        if (version !in LocalBackupGatewayImpl.MIN_SUPPORTED_SCHEMA_VERSION..LocalBackupGatewayImpl.CURRENT_SCHEMA_VERSION || containsSensitiveKeys(root)) return false
        // Schemas below 3 carry no integrity block, so they skip both the hash and the user
        // checks.
        if (version < 3) return true
        val expected = root.optJSONObject("integrity")?.optString("sha256").orEmpty()
        // Hashes a copy so the caller's object keeps its integrity field.
        val unsigned = JSONObject(root.toString()).apply { remove("integrity") }
        if (expected.isBlank() || !expected.equals(unsigned.toString().sha256(), ignoreCase = true)) return false
        val userId = root.optString("userId")
        // Passes when no current user is known, the backup has no user, it is marked local, or it
        // matches exactly.
        return currentUserId.isNullOrBlank() || userId.isBlank() || userId == "local" || userId == currentUserId
    }

    /**
     * Recurses through objects and arrays. Keys are lowercased and dashes become underscores, so
     * Client-Secret matches client_secret.
     */
    fun containsSensitiveKeys(value: Any?): Boolean {
        return when (value) {
            is JSONObject -> value.keys().asSequence().any { key ->
                key.lowercase().replace("-", "_") in SENSITIVE_KEYS || containsSensitiveKeys(value.opt(key))
            }
            is JSONArray -> (0 until value.length()).any { containsSensitiveKeys(value.opt(it)) }
            else -> false
        }
    }

    private fun String.sha256(): String = MessageDigest.getInstance("SHA-256")
        .digest(toByteArray())
        .joinToString("") { "%02x".format(it) }
}
