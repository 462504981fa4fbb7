// Stands in for Google sign-in through Credential Manager (the Play services Google ID provider) under
// Robolectric. androidx.credentials picks the framework CredentialManager on API 34+, whose
// Robolectric binder never answers; install() turns that service off and registers this provider
// the way a provider library declares itself (a service with CREDENTIAL_PROVIDER_KEY meta-data), so
// CredentialManager.getCredential returns a GoogleIdTokenCredential for GoogleAccounts.account.
package com.lannera.aitrainer.stubs

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

/**
 * Answers at once from GoogleAccounts.account with no account picker, unlike the Play services
 * provider, which shows its sign-in sheet. The ID token comes from the first GetGoogleIdOption or
 * GetSignInWithGoogleOption that passes, and it is signed locally by GoogleAccounts. The
 * cancellation signal is ignored. The authorized set lives in the companion for the whole process,
 * so one test's sign-in lets filterByAuthorizedAccounts find that account in later tests until
 * credential state is cleared.
 */
class GoogleSignInStandIn(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val account = GoogleAccounts.account
        val credential = if (account == null) null else request.credentialOptions.firstNotNullOfOrNull { option ->
            when (option) {
                // Only accounts that signed in to this app before are offered when the app asks so.
                is GetGoogleIdOption -> option
                    .takeUnless { it.filterByAuthorizedAccounts && (account.email to it.serverClientId) !in authorized }
                    ?.let { it.serverClientId to it.nonce }
                is GetSignInWithGoogleOption -> option.serverClientId to option.nonce
                else -> null
            }
        }?.let { (audience, nonce) ->
            authorized += account.email to audience
            GoogleIdTokenCredential.Builder()
                .setId(account.email)
                .setDisplayName(account.displayName)
                .setIdToken(GoogleAccounts.idToken(account, audience, nonce))
                .build()
        }
        executor.execute {
            if (credential != null) callback.onResult(GetCredentialResponse(credential))
            else callback.onError(NoCredentialException("No Google account available"))
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Google sign-in creates no credentials")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        authorized.clear()
        executor.execute { callback.onResult(null) }
    }

    companion object {
        private val authorized = mutableSetOf<Pair<String, String>>()

        /** Call in each Robolectric test (or run) before the app asks Credential Manager. */
        fun install(context: Context) {
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            shadowOf(context.packageManager).addOrUpdateService(ServiceInfo().apply {
                packageName = context.packageName
                name = GoogleSignInStandIn::class.java.name
                metaData = Bundle().apply {
                    putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleSignInStandIn::class.java.name)
                }
            })
        }
    }
}
