/*
 * Probe that returns a count from a token-based listing and an optional email, which defaults to
 * null.
 */
package com.lannera.aitrainer.data.export

interface DriveAppDataProbe {
    suspend fun list(token: String): Int
    suspend fun email(token: String): String? = null
}
