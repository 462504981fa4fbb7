// Stands in for Google Drive REST v3 (www.googleapis.com) as DriveCloudBackupApi and the Drive probe
// use it: appDataFolder files kept in memory per Google account; resumable upload (POST metadata,
// PUT bytes to the session URL), PATCH, list with q/orderBy/pageSize/pageToken, get, alt=media,
// delete, about (user e-mail). Requests need an access token from GoogleAccounts with a Drive scope.
// The app is pointed here by the system property "fintrainer.drive.base.url" = baseUrl.
package com.lannera.aitrainer.stubs

import java.security.MessageDigest
import java.time.Instant
import java.util.Base64
import java.util.UUID

/**
 * Keeps each account's Drive files in memory and answers the REST calls that route() dispatches,
 * checking the bearer token on each file and upload call through owner(). A resumable upload first
 * stores a Session under a random upload id, and the PUT to the returned Location URL then turns
 * it into a DriveFile. Unlike Drive, files live only in appDataFolder, last only as long as this
 * object and are never trashed.
 */
class DriveStandIn : StubServer("drive-stand-in") {
    private class DriveFile(
        val id: String,
        val owner: String,
        var name: String,
        val mimeType: String,
        val appProperties: MutableMap<String, String>,
        val createdTime: Instant,
        val bytes: ByteArray,
    )

    private class Session(val owner: String, val metadata: Map<String, Any?>, val length: Long?, val fields: String?)

    private val files = mutableListOf<DriveFile>()
    private val sessions = mutableMapOf<String, Session>()

    /** Names of the files an account keeps, for a run to show what is stored. */
    @Synchronized
    fun fileNames(email: String): List<String> = files.filter { it.owner == email }.map { it.name }

    @Synchronized
    override fun route(request: StubRequest): StubResponse {
        val path = request.path
        val fileId = Regex("^/drive/v3/files/([^/]+)$").find(path)?.groupValues?.get(1)
        return when {
            path == "/drive/v3/about" && request.method == "GET" -> about(request)
            path == "/upload/drive/v3/files" && request.method == "POST" -> startUpload(request)
            path == "/upload/drive/v3/files" && request.method == "PUT" -> finishUpload(request)
            path == "/drive/v3/files" && request.method == "GET" -> list(request)
            fileId != null && request.method == "GET" -> get(request, fileId)
            fileId != null && request.method == "PATCH" -> patch(request, fileId)
            fileId != null && request.method == "DELETE" -> delete(request, fileId)
            else -> error(404, "Not Found", "NOT_FOUND")
        }
    }

    private fun owner(request: StubRequest): Map<String, Any?> {
        val claims = request.bearer()?.let(GoogleAccounts::verifyAccessToken)
            ?: throw HttpError(401, googleError(401, "Request had invalid authentication credentials.", "UNAUTHENTICATED"))
        val scopes = claims["scope"].toString().split(' ')
        if (scopes.none { it == GoogleAccounts.DRIVE_APPDATA_SCOPE || it == "https://www.googleapis.com/auth/drive" }) {
            throw HttpError(403, googleError(403, "Request had insufficient authentication scopes.", "PERMISSION_DENIED"))
        }
        return claims
    }

    private fun about(request: StubRequest): StubResponse {
        val claims = owner(request)
        val about = mapOf("kind" to "drive#about", "user" to mapOf(
            "kind" to "drive#user", "displayName" to claims["name"], "emailAddress" to claims["email"], "me" to true,
        ))
        return json(200, select(about, request.query["fields"] ?: "user"))
    }

    private fun startUpload(request: StubRequest): StubResponse {
        val email = owner(request)["email"].toString()
        // Real Drive also accepts uploadType=media and multipart; here any other upload type is
        // rejected with 400.
        if (request.query["uploadType"] != "resumable") return error(400, "Only resumable uploads are supported", "INVALID_ARGUMENT")
        val metadata = gson.fromJson(String(request.bytes, Charsets.UTF_8), Map::class.java)
            ?.mapKeys { it.key.toString() } ?: emptyMap()
        // Drive lets a token with the full drive scope create files in My Drive too; this stub
        // refuses any parents other than exactly appDataFolder, whatever the scope.
        if (metadata["parents"] != listOf("appDataFolder")) {
            return error(403, "The granted scopes do not give access to all of the requested spaces.", "PERMISSION_DENIED")
        }
        val id = UUID.randomUUID().toString().replace("-", "")
        sessions[id] = Session(email, metadata, request.header("X-Upload-Content-Length")?.toLongOrNull(), request.query["fields"])
        return StubResponse(200).apply {
            headers["Location"] = "${baseUrl}upload/drive/v3/files?uploadType=resumable&upload_id=$id"
        }
    }

    private fun finishUpload(request: StubRequest): StubResponse {
        val email = owner(request)["email"].toString()
        val session = request.query["upload_id"]?.let(sessions::get)?.takeIf { it.owner == email }
            ?: return error(404, "Upload session not found", "NOT_FOUND")
        val bytes = request.bytes
        // The bytes must arrive in one PUT: Drive answers a partial chunk with 308 and lets the
        // upload resume, while a body of any other length is a 400 here.
        if (session.length != null && session.length != bytes.size.toLong()) {
            return error(400, "Upload length ${bytes.size} does not match the declared ${session.length}", "INVALID_ARGUMENT")
        }
        sessions.values.remove(session)
        val file = DriveFile(
            id = "1" + UUID.randomUUID().toString().replace("-", ""),
            owner = email,
            name = session.metadata["name"]?.toString() ?: "Untitled",
            mimeType = session.metadata["mimeType"]?.toString() ?: request.header("Content-Type") ?: "application/octet-stream",
            appProperties = (session.metadata["appProperties"] as? Map<*, *>).orEmpty()
                .entries.associate { it.key.toString() to it.value.toString() }.toMutableMap(),
            createdTime = Instant.now(),
            bytes = bytes,
        )
        files += file
        return json(200, select(metadata(file), session.fields))
    }

    private fun list(request: StubRequest): StubResponse {
        val email = owner(request)["email"].toString()
        val spaces = request.query["spaces"].orEmpty().split(',').map(String::trim)
        val filters = request.query["q"]?.let(::parseQuery) ?: emptyList()
        var matching = files.filter { it.owner == email && "appDataFolder" in spaces && filters.all { test -> test(it) } }
        request.query["orderBy"]?.split(',')?.reversed()?.forEach { clause ->
            val (key, direction) = clause.trim().split(Regex("\\s+")).let { it[0] to it.getOrNull(1) }
            // Drive accepts more orderBy keys, such as modifiedTime; only createdTime and name
            // sort here, and any other key fails with 400.
            val comparator: Comparator<DriveFile> = when (key) {
                "createdTime" -> compareBy { it.createdTime }
                "name" -> compareBy { it.name }
                else -> return error(400, "Invalid orderBy: $key", "INVALID_ARGUMENT")
            }
            matching = matching.sortedWith(if (direction == "desc") comparator.reversed() else comparator)
        }
        val pageSize = (request.query["pageSize"]?.toIntOrNull() ?: 100).coerceIn(1, 1000)
        val offset = request.query["pageToken"]?.let { token ->
            runCatching { String(Base64.getUrlDecoder().decode(token)).removePrefix("offset:").toInt() }.getOrNull()
                ?: return error(400, "Invalid pageToken", "INVALID_ARGUMENT")
        } ?: 0
        val page = matching.drop(offset).take(pageSize)
        val next = (offset + pageSize).takeIf { it < matching.size }
            ?.let { Base64.getUrlEncoder().encodeToString("offset:$it".toByteArray()) }
        val body = mapOf("kind" to "drive#fileList", "nextPageToken" to next, "files" to page.map(::metadata))
            .filterValues { it != null }
        return json(200, select(body, request.query["fields"] ?: "kind,nextPageToken,files(kind,id,name,mimeType)"))
    }

    private fun get(request: StubRequest, id: String): StubResponse {
        val file = find(request, id) ?: return notFound(id)
        if (request.query["alt"] == "media") return StubResponse(200, file.bytes, file.mimeType)
        return json(200, select(metadata(file), request.query["fields"]))
    }

    private fun patch(request: StubRequest, id: String): StubResponse {
        val file = find(request, id) ?: return notFound(id)
        // Only name and appProperties are applied; other metadata fields in the body are ignored,
        // where Drive would update them.
        val body = request.json()
        body.str("name")?.let { file.name = it }
        body.obj("appProperties")?.entrySet()?.forEach { (key, value) ->
            if (value.isJsonNull) file.appProperties.remove(key) else file.appProperties[key] = value.asString
        }
        return json(200, select(metadata(file), request.query["fields"]))
    }

    private fun delete(request: StubRequest, id: String): StubResponse {
        val file = find(request, id) ?: return notFound(id)
        files.remove(file)
        return StubResponse(204)
    }

    private fun find(request: StubRequest, id: String): DriveFile? {
        val email = owner(request)["email"].toString()
        return files.firstOrNull { it.id == id && it.owner == email }
    }

    private fun metadata(file: DriveFile): Map<String, Any?> = mapOf(
        "kind" to "drive#file",
        "id" to file.id,
        "name" to file.name,
        "mimeType" to file.mimeType,
        "parents" to listOf("appDataFolder"),
        "createdTime" to file.createdTime.toString(),
        "size" to file.bytes.size.toString(),
        "md5Checksum" to MessageDigest.getInstance("MD5").digest(file.bytes).joinToString("") { "%02x".format(it) },
        "appProperties" to file.appProperties.toMap(),
        "trashed" to false,
    )

    /**
     * The Drive query clauses the app sends, joined by "and": trashed, appProperties has { key and
     * value }, name / mimeType equality, name contains, 'appDataFolder' in parents.
     */
    private fun parseQuery(q: String): List<(DriveFile) -> Boolean> {
        // Splits on "and" outside quotes and braces.
        val clauses = mutableListOf<String>()
        var depth = 0
        var quoted = false
        var start = 0
        var i = 0
        while (i < q.length) {
            val c = q[i]
            when {
                quoted && c == '\\' -> i++
                c == '\'' -> quoted = !quoted
                !quoted && c == '{' -> depth++
                !quoted && c == '}' -> depth--
                !quoted && depth == 0 && q.regionMatches(i, " and ", 0, 5, ignoreCase = true) -> {
                    clauses += q.substring(start, i).trim()
                    start = i + 5
                    i += 4
                }
            }
            i++
        }
        clauses += q.substring(start).trim()
        val value = "'((?:[^'\\\\]|\\\\.)*)'"
        // Only these clause forms are understood; other Drive query syntax, such as or, not or
        // other fields, fails with 400 instead of filtering.
        return clauses.map { clause ->
            val unquote = { raw: String -> raw.replace("\\'", "'").replace("\\\\", "\\") }
            Regex("^trashed\\s*=\\s*(true|false)$").find(clause)?.let { match ->
                val trashed = match.groupValues[1] == "true"
                return@map { _: DriveFile -> !trashed }
            }
            Regex("^appProperties\\s+has\\s*\\{\\s*key\\s*=\\s*$value\\s+and\\s+value\\s*=\\s*$value\\s*\\}$").find(clause)?.let { match ->
                val key = unquote(match.groupValues[1]); val wanted = unquote(match.groupValues[2])
                return@map { file: DriveFile -> file.appProperties[key] == wanted }
            }
            Regex("^(name|mimeType)\\s*=\\s*$value$").find(clause)?.let { match ->
                val wanted = unquote(match.groupValues[2])
                return@map { file: DriveFile -> (if (match.groupValues[1] == "name") file.name else file.mimeType) == wanted }
            }
            Regex("^name\\s+contains\\s+$value$").find(clause)?.let { match ->
                val part = unquote(match.groupValues[1])
                return@map { file: DriveFile -> file.name.contains(part) }
            }
            if (Regex("^'appDataFolder'\\s+in\\s+parents$").matches(clause)) return@map { _: DriveFile -> true }
            throw HttpError(400, googleError(400, "Invalid Value: q", "INVALID_ARGUMENT"))
        }
    }

    /** Keeps only the fields named in a Drive "fields" selector such as "nextPageToken,files(id,name)". */
    private fun select(value: Any?, fields: String?): Any? {
        if (fields.isNullOrBlank() || fields == "*") return value
        val selection = mutableMapOf<String, String?>()
        var depth = 0
        var start = 0
        for (i in 0..fields.length) {
            val c = fields.getOrNull(i)
            if (c == '(') depth++
            if (c == ')') depth--
            if (c == null || (c == ',' && depth == 0)) {
                val part = fields.substring(start, i).trim()
                selection[part.substringBefore('(')] = part.substringAfter('(', "").removeSuffix(")").ifEmpty { null }
                start = i + 1
            }
        }
        return when (value) {
            is List<*> -> value.map { select(it, fields) }
            is Map<*, *> -> value.entries.filter { it.key in selection }
                .associate { it.key to select(it.value, selection[it.key]) }
            else -> value
        }
    }

    private fun notFound(id: String) = error(404, "File not found: $id.", "NOT_FOUND")

    private fun error(code: Int, message: String, status: String) = json(code, googleError(code, message, status))

    private fun googleError(code: Int, message: String, status: String) =
        mapOf("error" to mapOf("code" to code, "message" to message, "status" to status))
}
