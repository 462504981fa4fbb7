/*
 * Scans a backup file before upload or after download. File.digest streams the bytes through a
 * MessageDigest and returns lowercase hex. validate checks the size, the exact current schema
 * version and BackupPayloadValidator's rules. It then runs a deeper scan for secret-like keys and
 * credential-shaped strings.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.restore.RESTORE_LIMIT
import java.io.File
import java.security.MessageDigest

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads in fixed-size chunks, so large files are never loaded whole. Each byte becomes two hex
 * digits, for example 0x0A becomes 0a.
 */
fun File.digest(algorithm: String): String =
    MessageDigest.getInstance(algorithm).let { digest ->
        inputStream().use { input -> val buffer = ByteArray(DEFAULT_BUFFER_SIZE); while (true) { val read = input.read(buffer); if (read < 0) break; digest.update(buffer, 0, read) } }
        digest.digest().joinToString("") { "%02x".format(it) }
    }

object CloudBackupSafety {
    /**
     * Compared after lowercasing and keeping only letters and digits, so access_token,
     * Access-Token and accessToken all match.
     */
    private val secrets = setOf(
        "password", "passwordhash", "apikey", "secret", "clientsecret", "authorization",
        "accesstoken", "refreshtoken", "idtoken", "oauthcode", "authorizationcode",
        "recoverycode", "paymentcredentials", "merchantsecret", "cardnumber", "cvv", "cvc",
        "privatekey", "jwt", "token", "authtoken", "googleaccesstoken", "googlerefreshtoken", "paymenttoken",
    )
    /**
     * Matches bearer headers, PEM private key headers and dot-separated three-part tokens,
     * wherever they appear inside a string value.
     */
    private val credential = Regex("(?i)(Bearer\\s+\\S+|-----BEGIN .*PRIVATE KEY|ya29\\.[A-Za-z0-9_-]+|eyJ[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+)")

    fun validate(file: File) {
        // Accepts non-empty files up to 50 MiB.
        if (file.length() !in 1..RESTORE_LIMIT) throw CloudBackupException("INVALID")
        val root = JSONObject(file.readText())
        // The schemaVersion must equal the current one, which is stricter than isValid's range.
        // Passing null as the user skips isValid's user id check.
        if (root.optInt("schemaVersion") != LocalBackupGatewayImpl.CURRENT_SCHEMA_VERSION || !BackupPayloadValidator.isValid(root, null) || forbidden(root, 0)) throw CloudBackupException("INVALID")
    }

    private fun forbidden(value: Any?, depth: Int): Boolean {
        // Nesting deeper than 64 levels is rejected outright rather than scanned.
        if (depth > 64) return true
        // Strings are tested against the credential pattern. Any string that starts with { or [
        // and parses as JSON is scanned again as nested JSON, one level deeper.
        return when (value) {
            is JSONObject -> value.keys().asSequence().any { key -> key.lowercase().filter(Char::isLetterOrDigit).let { it in secrets || forbidden(value.opt(key), depth + 1) } }
            is JSONArray -> (0 until value.length()).any { forbidden(value.opt(it), depth + 1) }
            is String -> value.trim().let { text -> credential.containsMatchIn(text) || (text.startsWith("{") && runCatching { JSONObject(text) }.getOrNull()?.let { forbidden(it, depth + 1) } == true) || (text.startsWith("[") && runCatching { JSONArray(text) }.getOrNull()?.let { forbidden(it, depth + 1) } == true) }
            else -> false
        }
    }
}
