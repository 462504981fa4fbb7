/*
 * Drive authorization contract. authorize suspends, complete turns a result Intent into a grant,
 * clearToken accepts null, and revoke throws unless overridden.
 */
package com.lannera.aitrainer.data.export

import android.content.Intent

interface DriveAuthorization {
    suspend fun authorize(): DriveGrant
    fun complete(intent: Intent?): DriveGrant
    suspend fun clearToken(token: String?)
    suspend fun revoke() { throw UnsupportedOperationException() }
}
