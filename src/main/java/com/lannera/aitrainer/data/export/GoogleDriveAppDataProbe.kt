package com.lannera.aitrainer.data.export

import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Checks a token against Drive: list answers with the HTTP status of a one-file appDataFolder
 * listing, email with the address Drive reports for the token's account.
 */
@Singleton
class GoogleDriveAppDataProbe @Inject constructor() : DriveAppDataProbe {
    private val client = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    // The same setting as DriveCloudBackupApi: "fintrainer.drive.base.url" (ending in "/").
    private val base = System.getProperty("fintrainer.drive.base.url", "https://www.googleapis.com/") + "drive/v3"

    override suspend fun list(token: String): Int = withContext(Dispatchers.IO) {
        val url = "$base/files".toHttpUrl().newBuilder()
            .addQueryParameter("spaces", "appDataFolder")
            .addQueryParameter("pageSize", "1")
            .addQueryParameter("fields", "files(id)")
            .build()
        client.newCall(Request.Builder().url(url).header("Authorization", "Bearer $token").get().build())
            .execute().use { it.code }
    }

    override suspend fun email(token: String): String? = withContext(Dispatchers.IO) {
        val url = "$base/about".toHttpUrl().newBuilder()
            .addQueryParameter("fields", "user(emailAddress)")
            .build()
        client.newCall(Request.Builder().url(url).header("Authorization", "Bearer $token").get().build())
            .execute().use { response ->
                if (!response.isSuccessful) throw DriveHttpException(response.code)
                JSONObject(response.body?.string().orEmpty())
                    .optJSONObject("user")?.optString("emailAddress")?.takeIf { it.isNotBlank() }
            }
    }
}
