/*
 * An OkHttp interceptor that times each call with System.nanoTime and writes one line before and
 * one after it through an injectable logger. Failures are labelled as a timeout or a network error
 * and then rethrown. The default logger sends lines to Logcat under TAG, and a test can pass any
 * string consumer.
 */
package com.lannera.aitrainer.core.network

import android.util.Log
import java.net.SocketTimeoutException
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs method, URL, status, duration and request id of each call.
 * On successful [ADAPT_PLAN_PATH] responses, additionally passes a bounded copy of the body
 * to [AdaptPlanResponseDiagnostics].
 */
class FitnessAiDiagnosticsInterceptor(
    private val logger: (String) -> Unit = { message ->
        Log.d(TAG, message)
    }
) : Interceptor {
    // The timer starts before proceed, so the duration covers the rest of the chain and the
    // exchange. The response is returned as is.
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val startedNs = System.nanoTime()
        logger("--> ${request.method} ${request.url}")
        return try {
            val response = chain.proceed(request)
            val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startedNs)
            // Tries three header spellings in order and keeps the first that is present.
            val reqId = response.header("X-Request-ID")
                ?: response.header("X-Request-Id")
                ?: response.header("Request-ID")
            // Caps the id at 96 characters. With no id the suffix is empty.
            val reqSuffix = reqId?.let { " requestId=${it.take(96)}" } ?: ""
            logger("<-- ${response.code} ${request.method} ${request.url} ${tookMs}ms$reqSuffix")
            if (response.isSuccessful &&
                request.url.encodedPath.endsWith(ADAPT_PLAN_PATH)
            ) {
                // peekBody copies at most this many bytes into a separate buffer, so the caller
                // can still read the real body.
                val bodySnippet = response.peekBody(MAX_DIAGNOSTIC_BYTES)
                AdaptPlanResponseDiagnostics.log(bodySnippet.string(), logger)
            }
            response
        } catch (exception: Exception) {
            val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startedNs)
            // Only SocketTimeoutException is reported as TIMEOUT. Any other exception is reported
            // as NETWORK_ERROR.
            val kind = if (exception is SocketTimeoutException) "TIMEOUT" else "NETWORK_ERROR"
            logger(
                String.format(
                    Locale.US,
                    "<-- %s %s %s %dms",
                    kind,
                    request.method,
                    request.url,
                    tookMs
                )
            )
            throw exception
        }
    }

    companion object {
        const val TAG = "FitnessAiDiagnostics"
        private const val ADAPT_PLAN_PATH = "/api/v1/ai/workout/adapt-plan"
        /**
         * 512 × 1024 = 524,288 bytes.
         */
        private const val MAX_DIAGNOSTIC_BYTES = 512L * 1024
    }
}
