/*
 * Opens a StandIns backend, registers one user through its email-code flow, and stores the
 * resulting session in a private preferences file. The tests then hand prefs and api to the class
 * under test. signUp posts a code request, reads the code from the backend mailbox, and verifies
 * it to get a token. When asked for Pro, it raises the tariff on the backend before saving the
 * session with the matching tariff. close() shuts the StandIns down.
 */
package com.lannera.aitrainer.data.ai

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.di.NetworkModule
import com.lannera.aitrainer.core.network.AiGatewayApi
import com.lannera.aitrainer.stubs.StandIns
import java.io.Closeable
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** A user registered on the backend stand-in, with the session saved in the app's preferences. */
class AiStandInSession(dir: File, private val email: String = "runner@example.com") : Closeable {
    /**
     * Declared before api, so the StandIns are already running when the API client is built.
     */
    private val standIns = StandIns()
    /**
     * Backed by a file in dir, so each test's session is kept apart from the application's default
     * preferences.
     */
    val prefs = UserPreferences(PreferenceDataStoreFactory.create { File(dir, "prefs.preferences_pb") })
    val api: AiGatewayApi = NetworkModule.provideAiGatewayApi(NetworkModule.provideRetrofit(NetworkModule.provideOkHttp()))

    /**
     * A blocking POST on a new OkHttpClient that parses the reply body as JSON; body!! throws if
     * the reply has no body.
     */
    private fun post(path: String, body: JSONObject): JSONObject {
        val request = Request.Builder().url(standIns.backend.baseUrl + path)
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
    }

    /**
     * apply returns this session, and into lets a caller save the session into other preferences.
     */
    suspend fun signUp(pro: Boolean, into: UserPreferences = prefs) = apply {
        post("api/v1/auth/register/request-code", JSONObject().put("email", email))
        // The verification code is read from the backend's mailbox for this email.
        val code = standIns.backend.mailbox.lastCode(email)
        val auth = post("api/v1/auth/register/verify", JSONObject().put("email", email).put("code", code).put("password", "Secret-pass-1"))
        // Pro comes from the backend tariff; only test code sets it.
        if (pro) standIns.backend.setTariff(email, "pro")
        // The saved tariff matches what the backend was told; the token has no expiresIn and the
        // subscription no expiry.
        into.saveBackendSession(
            accessToken = auth.getString("access_token"), tokenType = "Bearer", expiresIn = null,
            userId = auth.getJSONObject("user").getString("id"), email = email, tariff = if (pro) "pro" else "free",
            authProvider = "email", isBlocked = false, emailVerifiedAt = null, lastLoginAt = null,
            subscriptionStatus = null, subscriptionExpiresAt = null,
        )
    }

    override fun close() = standIns.close()
}
