/*
 * Round-trips a backend session through UserPreferences and checks the derived flows: login flag,
 * token, ids, auth method and subscription tier. The save helper fixes every session field except
 * the tariff and the expiry, which the two tests vary. clearSession must drop the session values
 * but keep unrelated settings such as the theme. The tier must follow the saved expiry time when
 * no tariff is given.
 */
package com.lannera.aitrainer.core.datastore

import com.lannera.aitrainer.domain.export.AuthMethod
import com.lannera.aitrainer.domain.model.ThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserPreferencesSessionTest {
    /**
     * The preferences are built on the Robolectric application context.
     */
    private val prefs = UserPreferences(RuntimeEnvironment.getApplication())

    private suspend fun save(tariff: String?, expiresAt: Long?) = prefs.saveBackendSession(
        accessToken = "token-1",
        tokenType = "Bearer",
        expiresIn = 3600L,
        userId = "user-1",
        email = "runner@example.com",
        tariff = tariff,
        authProvider = "google",
        isBlocked = false,
        emailVerifiedAt = null,
        lastLoginAt = null,
        subscriptionStatus = null,
        subscriptionExpiresAt = expiresAt,
    )

    @Test
    fun savedSessionIsReadBackAndClearedOnLogout() = runBlocking<Unit> {
        // The theme is set before the session, so the last assert can show that clearSession
        // leaves settings outside the session alone.
        prefs.setTheme(ThemeMode.LIGHT)
        save(tariff = "free", expiresAt = null)

        assertTrue(prefs.isLoggedIn.first())
        assertEquals("token-1", prefs.getAccessToken().first())
        assertEquals("Bearer", prefs.getTokenType().first())
        assertEquals("user-1", prefs.backendUserId.first())
        // The account id reads back as the same value saved as userId.
        assertEquals("user-1", prefs.getAccountId().first())
        assertEquals("runner@example.com", prefs.accountEmail.first())
        // The provider string "google" is read back as AuthMethod.GOOGLE.
        assertEquals(AuthMethod.GOOGLE, prefs.authMethod.first())
        // The lower-case tariff "free" reads back as the tier "FREE".
        assertEquals("FREE", prefs.subscriptionTier.first())

        prefs.clearSession()

        assertFalse(prefs.isLoggedIn.first())
        assertNull(prefs.accessToken.first())
        assertNull(prefs.backendUserId.first())
        assertNull(prefs.proExpiresAt.first())
        // With no session left, the tier falls back to "FREE" and is not null.
        assertEquals("FREE", prefs.subscriptionTier.first())
        assertEquals(ThemeMode.LIGHT, prefs.themeMode.first())
    }

    @Test
    fun tierFollowsTheBackendExpiry() = runBlocking<Unit> {
        val now = System.currentTimeMillis()
        save(tariff = null, expiresAt = now - 1_000)
        assertEquals("FREE", prefs.subscriptionTier.first())
        save(tariff = null, expiresAt = now + 60_000)
        assertEquals("PRO", prefs.subscriptionTier.first())
        assertEquals(now + 60_000, prefs.proExpiresAt.first())
        // Ends the test with no stored session.
        prefs.clearSession()
    }
}
