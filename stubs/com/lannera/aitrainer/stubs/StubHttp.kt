// Stand-in plumbing shared by the local servers that stand in for the app backend and Google Drive:
// a JDK HttpServer on 127.0.0.1 (free port), JSON in and out with Gson, multipart form parsing.
package com.lannera.aitrainer.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** Thrown by a handler to answer with [status] and a JSON [body]. */
class HttpError(val status: Int, val body: Any?) : RuntimeException("HTTP $status")

class StubRequest(val exchange: HttpExchange) {
    val method: String = exchange.requestMethod.uppercase()
    val path: String = exchange.requestURI.rawPath
    val query: Map<String, String> = parseForm(exchange.requestURI.rawQuery.orEmpty())
    val bytes: ByteArray by lazy { exchange.requestBody.readBytes() }

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    fun bearer(): String? = header("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
        ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }

    fun json(): JsonObject = runCatching { JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject }
        .getOrElse { throw HttpError(422, detail("INVALID_JSON", "Body must be a JSON object")) }

    /** Parts of a multipart/form-data body by name. */
    fun multipart(): Map<String, Part> {
        val boundary = header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
            ?.takeIf { it.isNotEmpty() } ?: throw HttpError(415, detail("MULTIPART_REQUIRED", "multipart/form-data expected"))
        val delimiter = "--$boundary".toByteArray()
        val parts = mutableMapOf<String, Part>()
        var start = indexOf(bytes, delimiter, 0)
        while (start >= 0) {
            val headerStart = start + delimiter.size + 2
            // Parsing stops at the closing delimiter "--boundary--". It also stops quietly when a
            // part has no blank line after its headers or no following delimiter. Parts already
            // read are still returned rather than rejected.
            if (headerStart > bytes.size || bytes[start + delimiter.size] == '-'.code.toByte()) break
            val headerEnd = indexOf(bytes, "\r\n\r\n".toByteArray(), headerStart)
            val next = indexOf(bytes, "\r\n".toByteArray() + delimiter, headerEnd)
            if (headerEnd < 0 || next < 0) break
            val headers = String(bytes, headerStart, headerEnd - headerStart, Charsets.UTF_8).lines()
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
            val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            if (name != null) {
                // A later part with the same name replaces an earlier one, so only the last value
                // of a repeated field is kept, although multipart/form-data allows a name to
                // repeat, as with several files under one field; parts without a name="..." in
                // Content-Disposition are dropped.
                parts[name] = Part(
                    fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1),
                    contentType = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim(),
                    bytes = bytes.copyOfRange(headerEnd + 4, next),
                )
            }
            start = next + 2
        }
        return parts
    }

    class Part(val fileName: String?, val contentType: String?, val bytes: ByteArray) {
        val text: String get() = String(bytes, Charsets.UTF_8)
    }
}

class StubResponse(val status: Int, val body: ByteArray = ByteArray(0), val contentType: String? = null) {
    val headers = mutableMapOf<String, String>()
}

/** A local server that hands every request to [route]. */
abstract class StubServer(name: String) : Closeable {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.executor = Executors.newCachedThreadPool { runnable -> Thread(runnable, name).apply { isDaemon = true } }
        server.createContext("/") { exchange -> serve(exchange) }
        server.start()
    }

    /** Base URL with a trailing slash, e.g. http://127.0.0.1:41234/ */
    val baseUrl: String = "http://127.0.0.1:${server.address.port}/"

    protected abstract fun route(request: StubRequest): StubResponse

    private fun serve(exchange: HttpExchange) {
        val response = try {
            route(StubRequest(exchange))
        } catch (error: HttpError) {
            json(error.status, error.body)
        } catch (error: Exception) {
            json(500, detail("INTERNAL", error.toString()))
        }
        exchange.use {
            response.headers.forEach { (key, value) -> it.responseHeaders.add(key, value) }
            response.contentType?.let { type -> it.responseHeaders.add("Content-Type", type) }
            val noBody = response.status == 204 || it.requestMethod.equals("HEAD", true)
            it.sendResponseHeaders(response.status, if (noBody) -1 else response.body.size.toLong())
            if (!noBody) it.responseBody.write(response.body)
        }
    }

    override fun close() = server.stop(0)
}

val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

fun json(status: Int, body: Any?): StubResponse =
    StubResponse(status, gson.toJson(body).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

fun detail(code: String, message: String? = null): Map<String, Any?> =
    mapOf("detail" to mapOf("code" to code, "message" to (message ?: code)))

fun parseForm(raw: String): Map<String, String> = raw.split('&').filter { it.isNotEmpty() }.associate { pair ->
    URLDecoder.decode(pair.substringBefore('='), "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
}

fun JsonObject.str(key: String): String? =
    get(key)?.takeIf { it.isJsonPrimitive }?.asString

fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject

fun JsonObject.objects(key: String): List<JsonObject> =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.filter(JsonElement::isJsonObject)?.map { it.asJsonObject }.orEmpty()

fun JsonObject.num(key: String): Double? =
    get(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let { if (it.isNumber) it.asDouble else it.asString.toDoubleOrNull() }

fun JsonObject.bool(key: String): Boolean =
    get(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let { if (it.isBoolean) it.asBoolean else it.asString.toBoolean() } == true

private fun indexOf(source: ByteArray, target: ByteArray, from: Int): Int {
    if (from < 0) return -1
    outer@ for (i in from..source.size - target.size) {
        for (j in target.indices) if (source[i + j] != target[j]) continue@outer
        return i
    }
    return -1
}
