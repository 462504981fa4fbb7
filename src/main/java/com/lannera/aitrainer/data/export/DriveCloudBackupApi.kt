/*
 * Stores, lists, fetches and deletes backup archives in the Drive v3 app-data space over OkHttp.
 * upload runs a two-step resumable upload: a POST of metadata returns a session Location, which is
 * checked against the configured origin before the archive is PUT there. confirm then patches a
 * "state" = "complete" app property onto the stored file. page lists files matching a kind and
 * owner hash, newest first. Every call goes through request, which turns OkHttp's callback into a
 * suspending call, maps non-2xx replies to DriveHttpException and hands the body to a parser,
 * usually the private metadata helper.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.restore.RESTORE_LIMIT
import java.io.File
import java.io.IOException
import java.time.Instant
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

internal class DriveCloudBackupApi @Inject constructor() : CloudBackupApi {
    /**
     * With redirects off, a 3xx reply is not followed; since it is outside 200..299, request
     * reports it as DriveHttpException. callTimeout bounds the whole call, including the body
     * transfer.
     */
    private val client = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .retryOnConnectionFailure(false)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .callTimeout(180, TimeUnit.SECONDS)
        .build()
    /**
     * The same media type labels both the JSON metadata and the uploaded archive body.
     */
    private val json = "application/json; charset=utf-8".toMediaType()
    /**
     * This is the field mask for every metadata-returning call, and the private metadata parser
     * reads exactly these seven keys.
     */
    private val fields = "id,name,createdTime,size,md5Checksum,mimeType,appProperties"
    // The system property "fintrainer.drive.base.url" (ending in "/") points a run at another Drive host.
    private val origin = System.getProperty("fintrainer.drive.base.url", "https://www.googleapis.com/")
    /**
     * fileUrl appends a file id to this collection URL.
     */
    private val base = "${origin}drive/v3/files"

    override suspend fun upload(
        token: String,
        file: File,
        name: String,
        properties: Map<String, String>,
    ): DriveBackupMetadata {
        // The file is created inside appDataFolder, and the caller's properties become its
        // appProperties.
        val metadata = JSONObject()
            .put("name", name)
            .put("mimeType", "application/json")
            .put("parents", JSONArray().put("appDataFolder"))
            .put("appProperties", JSONObject(properties))
        // The first step sends only metadata plus the archive's current length, and Drive answers
        // with the session URL in Location. A reply without that header fails as INVALID.
        val location = request(
            Request.Builder()
                .url("${origin}upload/drive/v3/files?uploadType=resumable&fields=$fields")
                .header("Authorization", "Bearer $token")
                .header("X-Upload-Content-Type", "application/json")
                .header("X-Upload-Content-Length", file.length().toString())
                .post(metadata.toString().toRequestBody(json)),
        ) { it.header("Location") ?: throw CloudBackupException("INVALID") }
        // A Location that OkHttp cannot parse is rejected here. Only scheme, host, port, userinfo
        // and path are compared below, and the query string passes through unchanged.
        val destination = location.toHttpUrlOrNull() ?: throw CloudBackupException("INVALID")
        // The session URL carries the bearer token, so it must point back at the Drive upload endpoint.
        if (
            destination.scheme != origin.toHttpUrl().scheme ||
            destination.host != origin.toHttpUrl().host ||
            destination.port != origin.toHttpUrl().port ||
            destination.username.isNotEmpty() ||
            destination.password.isNotEmpty() ||
            destination.encodedPath != "/upload/drive/v3/files"
        ) throw CloudBackupException("INVALID")
        // The second step sends the whole file in one PUT to the session URL, and the returned
        // resource is parsed into metadata.
        return request(
            Request.Builder()
                .url(destination)
                .header("Authorization", "Bearer $token")
                .put(file.asRequestBody(json)),
        ) { metadata(JSONObject(it.body?.string() ?: throw CloudBackupException("INVALID"))) }
    }

    override suspend fun confirm(
        token: String,
        file: DriveBackupMetadata,
    ): DriveBackupMetadata {
        // The map plus operator replaces any existing "state" entry, so the patch keeps all other
        // properties and sets state to complete.
        val patch = JSONObject().put(
            "appProperties",
            JSONObject(file.properties + ("state" to "complete")),
        )
        return request(
            Request.Builder()
                .url(fileUrl(file.id).newBuilder().addQueryParameter("fields", fields).build())
                .header("Authorization", "Bearer $token")
                .patch(patch.toString().toRequestBody(json)),
        ) { metadata(JSONObject(it.body?.string() ?: throw CloudBackupException("INVALID"))) }
    }

    override suspend fun page(token: String, owner: String, pageToken: String?): DriveBackupPage {
        // owner must be 64 lowercase hex characters, the form cloudOwner produces, so it can sit
        // inside the quoted q literal without escaping. Any other value throws
        // IllegalArgumentException before a request is made.
        require(owner.matches(Regex("[0-9a-f]{64}")))
        // The filter keeps untrashed files whose kind and owner app properties match, sorted
        // newest first, with at most 100 per page. pageToken continues a previous listing.
        val url = base.toHttpUrl().newBuilder()
            .addQueryParameter("spaces", "appDataFolder")
            .addQueryParameter(
                "q",
                "trashed = false and appProperties has { key='kind' and value='fitness-ai-v3' } and appProperties has { key='owner' and value='$owner' }",
            )
            .addQueryParameter("fields", "nextPageToken,files($fields)")
            .addQueryParameter("orderBy", "createdTime desc")
            .addQueryParameter("pageSize", "100")
            .apply { if (pageToken != null) addQueryParameter("pageToken", pageToken) }
            .build()
        return request(
            Request.Builder().url(url).header("Authorization", "Bearer $token").get(),
        ) {
            val body = JSONObject(it.body?.string() ?: throw CloudBackupException("INVALID"))
            // A body without "files" throws JSONException here, and request turns that into a
            // failed call.
            val array = body.getJSONArray("files")
            DriveBackupPage(
                files = (0 until array.length()).map { metadata(array.getJSONObject(it)) },
                nextPage = body.optString("nextPageToken").ifBlank { null },
            )
        }
    }

    override suspend fun metadata(token: String, id: String): DriveBackupMetadata = request(
        Request.Builder()
            .url(fileUrl(id).newBuilder().addQueryParameter("fields", fields).build())
            .header("Authorization", "Bearer $token")
            .get(),
    ) { metadata(JSONObject(it.body?.string() ?: throw CloudBackupException("INVALID"))) }

    /**
     * Any 2xx reply counts as deleted, and the body is ignored.
     */
    override suspend fun delete(token: String, id: String) {
        request(
            Request.Builder()
                .url(fileUrl(id))
                .header("Authorization", "Bearer $token")
                .delete(),
        ) { Unit }
    }

    override suspend fun download(token: String, id: String, destination: File) {
        // The alt=media parameter makes Drive return the raw file content instead of its metadata.
        request(
            Request.Builder()
                .url(fileUrl(id).newBuilder().addQueryParameter("alt", "media").build())
                .header("Authorization", "Bearer $token")
                .get(),
        ) {
            val body = it.body ?: throw CloudBackupException("INVALID")
            // Archives are capped at 50 MiB, both by the declared length and by the bytes actually read.
            if (body.contentLength() > RESTORE_LIMIT) {
                throw CloudBackupException("INVALID")
            }
            // Both streams are closed by use even when the cap throws, but bytes already written
            // stay in destination.
            body.byteStream().use { input ->
                destination.outputStream().use { output ->
                    val buffer = ByteArray(16384)
                    var copied = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        copied += read
                        // The cap is checked before writing, so at most RESTORE_LIMIT bytes reach
                        // the destination.
                        if (copied > RESTORE_LIMIT) {
                            throw CloudBackupException("INVALID")
                        }
                        output.write(buffer, 0, read)
                    }
                }
            }
        }
    }

    /**
     * The id goes in as a single path segment, so OkHttp percent-encodes a "/" in it instead of
     * splitting the path.
     */
    private fun fileUrl(id: String) = base.toHttpUrl().newBuilder().addPathSegment(id).build()

    /**
     * Only id is required, since getString throws without it. name, md5 and mimeType default to
     * "", size defaults to 0, and a missing or unparseable createdTime gives 0.
     */
    private fun metadata(root: JSONObject): DriveBackupMetadata {
        val properties = root.optJSONObject("appProperties") ?: JSONObject()
        return DriveBackupMetadata(
            id = root.getString("id"),
            name = root.optString("name"),
            createdAtMillis = runCatching { Instant.parse(root.getString("createdTime")).toEpochMilli() }
                .getOrDefault(0L),
            size = root.optLong("size", 0L),
            md5 = root.optString("md5Checksum"),
            properties = buildMap {
                properties.keys().forEach { key -> put(key, properties.getString(key)) }
            },
            mimeType = root.optString("mimeType"),
        )
    }

    /**
     * request suspends until OkHttp's callback fires, and cancelling the coroutine cancels the
     * call. The isActive checks keep the continuation from resuming after cancellation. parse runs
     * on OkHttp's callback thread inside response.use, so it must read the body before the
     * response closes.
     */
    private suspend fun <T> request(
        builder: Request.Builder,
        parse: (Response) -> T,
    ): T = suspendCancellableCoroutine { continuation ->
        val call = client.newCall(builder.build())
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, error: IOException) {
                if (continuation.isActive) continuation.resumeWithException(error)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use {
                        // The status is checked before parse runs, so parsers only ever see 2xx
                        // responses.
                        if (!it.isSuccessful) throw DriveHttpException(it.code)
                        val result = parse(it)
                        if (continuation.isActive) continuation.resume(result)
                    }
                } catch (error: Exception) {
                    // Errors from parse, such as JSONException or CloudBackupException, and
                    // IOExceptions from reading the body all fail the suspended call.
                    if (continuation.isActive) continuation.resumeWithException(error)
                }
            }
        })
    }
}
