/*
 * Grants Drive access only when the user has a stored access token, a restored backend session
 * with a non-blank backend user id, and an active Pro subscription; a missing token or user id
 * returns false, while a failed session restore throws.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.domain.repository.AuthRepository
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.first

class VerifiedDriveAccess @Inject constructor(
    private val auth: AuthRepository,
    private val subscription: SubscriptionRepository,
    private val prefs: UserPreferences
) : DriveAccessPolicy {
    override suspend fun allowed(): Boolean {
        // Сессию бэкенда восстанавливаем до проверки backendUserId; ошибка восстановления пробрасывается.
        val hasAuth = !prefs.accessToken.first().isNullOrBlank()
        if (!hasAuth) return false
        auth.restoreBackendSession().getOrThrow()
        val backendUserId = prefs.backendUserId.first()
        if (backendUserId.isNullOrBlank()) return false
        val s = subscription.observeState().first()
        return s.isProActive
    }
}
