// Stands in for Play services authorization (Identity.getAuthorizationClient) under Robolectric,
// where no Play services exist: authorize() grants the requested scopes to GoogleAccounts.account
// with an access token the Drive stand-in accepts. Install with
// @Config(shadows = [ShadowIdentity::class]) or "shadows=com.lannera.aitrainer.stubs.ShadowIdentity"
// in robolectric.properties.
package com.lannera.aitrainer.stubs

import android.app.Activity
import android.content.Context
import com.google.android.gms.auth.api.identity.AuthorizationClient
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Identity::class)
class ShadowIdentity {
    companion object {
        @JvmStatic
        @Implementation
        fun getAuthorizationClient(context: Context): AuthorizationClient = client()

        @JvmStatic
        @Implementation
        fun getAuthorizationClient(activity: Activity): AuthorizationClient = client()

        /** Scopes granted by the last authorize(); read back by getAuthorizationResultFromIntent. */
        private var lastScopes: List<String> = emptyList()

        private fun grant(scopes: List<String>): AuthorizationResult {
            val account = GoogleAccounts.account ?: throw ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED))
            return AuthorizationResult(null, GoogleAccounts.accessToken(account, scopes), null, scopes, null, null)
        }

        // AuthorizationClient's API-key type is internal to Play services, so the client is a proxy.
        private fun client(): AuthorizationClient = Proxy.newProxyInstance(
            AuthorizationClient::class.java.classLoader,
            arrayOf(AuthorizationClient::class.java),
        ) { _, method, args ->
            when (method.name) {
                "authorize" -> {
                    lastScopes = (args[0] as AuthorizationRequest).requestedScopes.map { it.scopeUri }
                    runCatching { grant(lastScopes) }.fold({ Tasks.forResult(it) }, { Tasks.forException(it as Exception) })
                }
                "getAuthorizationResultFromIntent" -> grant(lastScopes)
                "toString" -> "AuthorizationClient stand-in"
                "hashCode" -> 0
                "equals" -> false
                else -> throw UnsupportedOperationException(method.name)
            }
        } as AuthorizationClient
    }
}
