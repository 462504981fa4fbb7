package com.lannera.aitrainer.data.export

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Drive authorization through Google Identity for the appDataFolder scope only. A result that
 * needs the user's consent carries its PendingIntent instead of a token.
 */
class GoogleDriveAuthorization @Inject constructor(
    @ApplicationContext private val context: Context,
) : DriveAuthorization {
    private val scope = Scope(DRIVE_APPDATA_SCOPE)

    override suspend fun authorize(): DriveGrant {
        val request = AuthorizationRequest.builder().setRequestedScopes(listOf(scope)).build()
        return grant(Identity.getAuthorizationClient(context).authorize(request).await())
    }

    override fun complete(intent: Intent?): DriveGrant {
        // A missing result or a refused consent leaves Drive without permission.
        if (intent == null) throw DrivePermissionRequiredException()
        val result = try {
            Identity.getAuthorizationClient(context).getAuthorizationResultFromIntent(intent)
        } catch (error: ApiException) {
            throw DrivePermissionRequiredException()
        }
        return grant(result)
    }

    override suspend fun clearToken(token: String?) {
        if (token.isNullOrBlank()) return
        withContext(Dispatchers.IO) { GoogleAuthUtil.clearToken(context, token) }
    }

    override suspend fun revoke() {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(scope)
            .build()
        GoogleSignIn.getClient(context, options).revokeAccess().await()
    }

    private fun grant(result: AuthorizationResult): DriveGrant =
        if (result.hasResolution()) DriveGrant(consent = result.pendingIntent)
        else DriveGrant(token = result.accessToken)

    // Listeners run on the completing thread, so awaiting does not depend on the main looper.
    private suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { continuation ->
        addOnCompleteListener(Runnable::run) { task ->
            when {
                task.isCanceled -> continuation.cancel()
                task.isSuccessful -> continuation.resume(task.result)
                else -> continuation.resumeWithException(task.exception ?: IllegalStateException("authorization failed"))
            }
        }
    }

    companion object {
        const val DRIVE_APPDATA_SCOPE = "https://www.googleapis.com/auth/drive.appdata"
    }
}
