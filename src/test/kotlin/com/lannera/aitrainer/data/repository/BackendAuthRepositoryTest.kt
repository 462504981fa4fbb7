/*
 * Drives BackendAuthRepository through the real NetworkModule client against standIns.backend,
 * checking what UserPreferences stores. It covers registration with the mailed code, logout, email
 * login and session restore. The backend tariff is changed between login and restore to show that
 * restoreBackendSession reads it again.
 */
package com.lannera.aitrainer.data.repository

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.di.NetworkModule
import com.lannera.aitrainer.stubs.StandIns
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendAuthRepositoryTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val standIns = StandIns()
    /**
     * This is lazy so the TemporaryFolder rule has created its root before the DataStore file is
     * placed there.
     */
    private val prefs by lazy {
        UserPreferences(PreferenceDataStoreFactory.create { File(folder.root, "auth.preferences_pb") })
    }
    private val repository by lazy {
        BackendAuthRepository(
            NetworkModule.provideFitnessAiApi(NetworkModule.provideRetrofit(NetworkModule.provideOkHttp())),
            prefs,
        )
    }

    @After
    fun close() = standIns.close()

    @Test
    fun registersLogsInAndRestoresTheSessionFromMe() = runBlocking<Unit> {
        val email = "new.runner@example.com"
        repository.requestRegistrationCode(email).getOrThrow()
        repository.verifyRegistration(email, standIns.backend.mailbox.lastCode(email)!!, "secret-pass-1").getOrThrow()
        repository.logout()
        assertFalse(prefs.isLoggedIn.first())

        // The spaces around the email are part of the check, because login must still match the
        // registered account.
        assertTrue(repository.loginWithEmail(" $email ", "secret-pass-1").isSuccess)
        // A freshly registered account is expected to be on the FREE tier.
        assertEquals("FREE", prefs.subscriptionTier.first())

        // The restored session takes the tariff the backend reports now.
        standIns.backend.setTariff(email, "pro", Instant.now().plus(30, ChronoUnit.DAYS))
        // The backend tariff was set to lowercase pro with an expiry 30 days ahead, and the
        // restored session must store it as PRO.
        assertTrue(repository.restoreBackendSession().isSuccess)
        assertTrue(prefs.isLoggedIn.first())
        assertEquals(email, prefs.accountEmail.first())
        assertEquals("PRO", prefs.subscriptionTier.first())
    }
}
