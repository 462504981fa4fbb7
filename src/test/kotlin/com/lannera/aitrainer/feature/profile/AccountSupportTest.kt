/*
 * Exercises SettingsViewModel's password change and support-log sharing against BackendStandIn,
 * reached at its baseUrl through the real Retrofit stack. setUp sets the base URL system property
 * before any network object is built. It then wires the repositories over a fresh in-memory Room
 * database and a uniquely named DataStore file. Each test first registers an account: it requests
 * a code, reads the code from the mailbox and verifies with a password. tearDown cancels the view
 * model, closes the database, clears the property and closes the backend, in that order.
 */
package com.lannera.aitrainer.feature.profile

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lannera.aitrainer.core.database.FinDatabase
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.di.NetworkModule
import com.lannera.aitrainer.data.export.DriveConnection
import com.lannera.aitrainer.data.export.GoogleDriveAppDataProbe
import com.lannera.aitrainer.data.export.GoogleDriveAuthorization
import com.lannera.aitrainer.data.export.VerifiedDriveAccess
import com.lannera.aitrainer.data.repository.BackendAuthRepository
import com.lannera.aitrainer.data.repository.HistoryRepositoryImpl
import com.lannera.aitrainer.data.repository.MeasurementRepositoryImpl
import com.lannera.aitrainer.data.repository.ProfileRepositoryImpl
import com.lannera.aitrainer.data.repository.SubscriptionRepositoryImpl
import com.lannera.aitrainer.eventually
import com.lannera.aitrainer.stubs.BackendStandIn
import java.io.File
import java.util.UUID
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Account support over the backend stand-in: password change and the shared support log. */
@RunWith(RobolectricTestRunner::class)
class AccountSupportTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val backend = BackendStandIn()
    private lateinit var db: FinDatabase
    private lateinit var auth: BackendAuthRepository
    private lateinit var viewModel: SettingsViewModel

    @Before
    fun setUp() {
        // Set before the Retrofit stack is built further down in this method.
        System.setProperty("fintrainer.api.base.url", backend.baseUrl)
        db = Room.inMemoryDatabaseBuilder(context, FinDatabase::class.java).build()
        // A random file name gives each test its own DataStore, so a session saved in one test
        // never reaches another.
        val prefs = UserPreferences(
            PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("support_${UUID.randomUUID()}") }
        )
        // The auth repository shares prefs with the view model, so the session saved at
        // registration is the one the view model acts on.
        auth = BackendAuthRepository(
            NetworkModule.provideFitnessAiApi(NetworkModule.provideRetrofit(NetworkModule.provideOkHttp())),
            prefs,
        )
        val subscriptions = SubscriptionRepositoryImpl(prefs)
        val profiles = ProfileRepositoryImpl(db.userProfileDao())
        // The Drive connection is built from the real Google pieces, but no test here connects it.
        viewModel = SettingsViewModel(
            subscriptions,
            HistoryRepositoryImpl(db.workoutHistoryDao(), MeasurementRepositoryImpl(prefs, profiles), context, db),
            auth,
            prefs,
            DriveConnection(GoogleDriveAuthorization(context), GoogleDriveAppDataProbe(), VerifiedDriveAccess(auth, subscriptions, prefs)),
        )
    }

    @After
    fun tearDown() {
        viewModel.viewModelScope.cancel()
        db.close()
        // Cleared so that later test classes do not pick up this backend's address.
        System.clearProperty("fintrainer.api.base.url")
        backend.close()
    }

    @Test
    fun aWrongCurrentPasswordIsReportedAndTheRightOneChangesIt() = runBlocking {
        val email = "runner@example.com"
        auth.requestRegistrationCode(email).getOrThrow()
        // The code is read back from the mailbox; !! fails the test if none was sent to this
        // email.
        auth.verifyRegistration(email, backend.mailbox.lastCode(email)!!, "first-pass-1").getOrThrow()

        var refused: Result<Unit>? = null
        // The callback receives the Result, and eventually waits until it has been set.
        viewModel.changePassword("not-my-pass", "second-pass-2") { refused = it }
        val refusal = eventually { refused }
        // A wrong current password must come back as a failure carrying exactly this message.
        assertEquals("Текущий пароль указан неверно.", refusal.exceptionOrNull()?.message)

        var changed: Result<Unit>? = null
        viewModel.changePassword("first-pass-1", "second-pass-2") { changed = it }
        assertTrue(eventually { changed }.isSuccess)
        // Logging in afterwards shows the change reached the backend: the new password works and
        // the old one fails.
        assertTrue(auth.loginWithEmail(email, "second-pass-2").isSuccess)
        assertTrue(auth.loginWithEmail(email, "first-pass-1").isFailure)
    }

    @Test
    fun theSupportLogOfASignedInUserIsWrittenAndSharedThroughTheFileProvider() = runBlocking {
        val email = "runner@example.com"
        auth.requestRegistrationCode(email).getOrThrow()
        auth.verifyRegistration(email, backend.mailbox.lastCode(email)!!, "first-pass-1").getOrThrow()
        // The screen passes its activity; the app manifest does not declare the bare one used here.
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        // setup() takes the activity through its lifecycle to resumed, so it can start other
        // activities.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var noEmailApp = false
        // The callback is the path for when no email app is found; it must not fire here.
        viewModel.sendSupportLog(activity) { noEmailApp = true }
        // The shadow records the activity the view model started, which must be a chooser.
        val chooser = eventually { shadowOf(activity).nextStartedActivity }
        assertFalse(noEmailApp)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)

        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("support@app-support.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // The subject ends with the signed-in account's email.
        assertEquals("crash app $email", send.getStringExtra(Intent.EXTRA_SUBJECT))
        @Suppress("DEPRECATION")
        val attachment = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The attachment is a content URI under the app's FileProvider authority rather than a raw
        // file path.
        assertEquals("com.lannera.aitrainer.fileprovider", attachment.authority)
        // single() also requires the support-log folder in the cache to hold exactly one file.
        val log = File(context.cacheDir, "support_logs").listFiles()!!.single()
        assertTrue(attachment.path!!.endsWith(log.name))
        // The log's file name ends the URI path, and its text records the account email.
        assertTrue(log.readText().contains("accountEmail=$email"))
    }
}
