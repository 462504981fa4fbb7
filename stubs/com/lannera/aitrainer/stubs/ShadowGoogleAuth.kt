// Stands in for the Play services calls GoogleDriveAuthorization makes besides authorize(): clearing a
// cached OAuth token (GoogleAuthUtil.clearToken) and revoking the app's access
// (GoogleSignInClient.revokeAccess). Stand-in tokens are not cached, so both only succeed. Install
// together with ShadowIdentity: @Config(shadows = [ShadowIdentity::class, ShadowGoogleAuthUtil::class,
// ShadowGoogleSignInClient::class]).
package com.lannera.aitrainer.stubs

import android.content.Context
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GoogleAuthUtil::class)
class ShadowGoogleAuthUtil {
    companion object {
        @JvmStatic
        @Implementation
        fun clearToken(context: Context, token: String) {
            require(token.isNotEmpty()) { "token is empty" }
        }
    }
}

@Implements(GoogleSignInClient::class)
class ShadowGoogleSignInClient {
    @Implementation
    fun revokeAccess(): Task<Void?> = Tasks.forResult(null)
}
