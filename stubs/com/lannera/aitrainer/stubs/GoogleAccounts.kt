// Stands in for the Google account on the device and for Google's token issuing: Google ID tokens
// (what Credential Manager's Google provider hands the app) and OAuth access tokens (what Play
// services authorization hands the app for Drive). Tokens are signed with a stand-in secret, so the
// backend and Drive stand-ins check them without shared state, in any class loader.
package com.lannera.aitrainer.stubs

import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import com.google.gson.JsonParser

object GoogleAccounts {
    const val ISSUER = "https://accounts.google.com"
    const val DRIVE_APPDATA_SCOPE = "https://www.googleapis.com/auth/drive.appdata"
    private const val SECRET = "fin-trainer google stand-in"
    private const val ID_TOKEN_SECONDS = 3600L
    private const val ACCESS_TOKEN_SECONDS = 3600L

    data class Account(val email: String, val displayName: String) {
        val subject: String get() = UUID.nameUUIDFromBytes("google:$email".toByteArray()).toString()
    }

    /** The account signed in on the device; null means no Google account, so sign-in finds none. */
    @Volatile
    var account: Account? = Account("runner@example.com", "Fin Runner")

    /** A Google ID token for [audience] (the app's server client id), as a signed JWT. */
    fun idToken(account: Account, audience: String, nonce: String? = null): String {
        val now = System.currentTimeMillis() / 1000
        val claims = mutableMapOf<String, Any>(
            "iss" to ISSUER, "aud" to audience, "azp" to audience, "sub" to account.subject,
            "email" to account.email, "email_verified" to true, "name" to account.displayName,
            "iat" to now, "exp" to now + ID_TOKEN_SECONDS,
        )
        nonce?.let { claims["nonce"] = it }
        return sign(mapOf("alg" to "HS256", "typ" to "JWT"), claims)
    }

    /** The claims of a valid, unexpired ID token for [audience], else null. */
    fun verifyIdToken(token: String, audience: String? = null): Map<String, Any?>? {
        val claims = verify(token) ?: return null
        if (claims["iss"] != ISSUER) return null
        if (audience != null && claims["aud"] != audience) return null
        return claims
    }

    /** An OAuth access token for [scopes] of [account]. */
    fun accessToken(account: Account, scopes: List<String>): String {
        val now = System.currentTimeMillis() / 1000
        return "ya29." + sign(
            mapOf("alg" to "HS256", "typ" to "at"),
            mapOf("sub" to account.subject, "email" to account.email, "name" to account.displayName,
                "scope" to scopes.joinToString(" "), "iat" to now, "exp" to now + ACCESS_TOKEN_SECONDS,
                "jti" to UUID.randomUUID().toString()),
        )
    }

    /** The claims of a valid, unexpired access token, else null. */
    fun verifyAccessToken(token: String): Map<String, Any?>? =
        token.takeIf { it.startsWith("ya29.") }?.let { verify(it.removePrefix("ya29.")) }

    private fun sign(header: Map<String, Any>, claims: Map<String, Any>): String {
        val body = encode(gson.toJson(header).toByteArray()) + "." + encode(gson.toJson(claims).toByteArray())
        return body + "." + encode(mac(body))
    }

    private fun verify(token: String): Map<String, Any?>? {
        val parts = token.split('.')
        if (parts.size != 3) return null
        val expected = mac(parts[0] + "." + parts[1])
        val given = runCatching { Base64.getUrlDecoder().decode(parts[2]) }.getOrNull() ?: return null
        if (!MessageDigest.isEqual(expected, given)) return null
        val claims = runCatching {
            JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8)).asJsonObject
        }.getOrNull() ?: return null
        val exp = claims.get("exp")?.asLong ?: return null
        if (exp * 1000 <= System.currentTimeMillis()) return null
        return claims.entrySet().associate { (key, value) ->
            key to if (value.isJsonPrimitive && value.asJsonPrimitive.isString) value.asString else value.toString()
        }
    }

    private fun mac(data: String): ByteArray = Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(SECRET.toByteArray(), "HmacSHA256"))
        doFinal(data.toByteArray())
    }

    private fun encode(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}
