/*
 * Drives AuthScreen in Compose over a real AuthViewModel and BackendAuthRepository aimed at a
 * BackendStandIn. It covers registration with the mailed code, a wrong-password error, the
 * password reset mail and sign-in through GoogleSignInStandIn. Controls are found by their
 * string-resource text, so changing a label breaks the click and type helpers. Robolectric's main
 * looper only runs when the test idles it, so each wait idles it in 50 ms steps while polling for
 * up to ten seconds. Each test gets its own DataStore file, and the backend is closed afterwards.
 */
package com.lannera.aitrainer.feature.auth

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.test.core.app.ApplicationProvider
import com.lannera.aitrainer.BuildConfig
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.di.NetworkModule
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.data.repository.BackendAuthRepository
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.ThemeMode
import com.lannera.aitrainer.hostedByComponentActivity
import com.lannera.aitrainer.stubs.BackendStandIn
import com.lannera.aitrainer.stubs.GoogleSignInStandIn
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The window is 400 by 1600 dp, and the helpers never scroll, so every control must fit in it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class AuthScreenTest {
    /**
     * This field has no rule annotation of its own and runs through the RuleChain built from it
     * below.
     */
    val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = hostedByComponentActivity(compose)

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The backend takes the same web client id as the app build.
     */
    private val backend = BackendStandIn(googleClientId = BuildConfig.GOOGLE_WEB_CLIENT_ID)
    private lateinit var prefs: UserPreferences
    private lateinit var repository: BackendAuthRepository

    @Before
    fun setUp() {
        // The backend's baseUrl is published under this property before NetworkModule builds the
        // client, and tearDown clears it.
        System.setProperty("fintrainer.api.base.url", backend.baseUrl)
        // A random file name gives each test an empty DataStore, so no login state carries over
        // and no two DataStore instances share a file.
        prefs = UserPreferences(
            PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("auth_${UUID.randomUUID()}") }
        )
        repository = BackendAuthRepository(
            NetworkModule.provideFitnessAiApi(NetworkModule.provideRetrofit(NetworkModule.provideOkHttp())),
            prefs,
        )
        val model = AuthViewModel(repository)
        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides AppLanguage.EN) {
                AuthScreen(ThemeMode.LIGHT, AppLanguage.EN, onSetTheme = {}, onSetLanguage = {}, model = model)
            }
        }
    }

    @After
    fun tearDown() {
        System.clearProperty("fintrainer.api.base.url")
        backend.close()
    }

    @Test
    fun registersWithTheMailedCodeAndEndsLoggedIn() {
        val email = "new.runner@example.com"
        click(R.string.auth_register)
        type(R.string.auth_email, email)
        click(R.string.auth_send_code)
        // The wait covers both the mailed code and the code field, since typing needs the field on
        // screen.
        waitFor { backend.mailbox.lastCode(email) != null && field(R.string.auth_code) }

        type(R.string.auth_code, backend.mailbox.lastCode(email)!!)
        type(R.string.auth_password, "strong-pass-1")
        click(R.string.auth_create_account)

        waitFor { loggedIn() }
    }

    @Test
    fun aWrongPasswordIsShownAsAnError() {
        // The account is created through the repository and then logged out, so the screen starts
        // signed out.
        registerAccount("runner@example.com", "right-pass-1")
        click(R.string.auth_email_sign_in)
        type(R.string.auth_email, "runner@example.com")
        type(R.string.auth_password, "wrong-pass-1")
        click(R.string.auth_login)

        // The error is matched as literal text, not through a string resource.
        waitFor { compose.onAllNodes(hasText("Неверный email или пароль.")).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(loggedIn())
    }

    @Test
    fun forgotPasswordMailsTheResetAndReturnsToLogin() {
        registerAccount("runner@example.com", "right-pass-1")
        click(R.string.auth_email_sign_in)
        click(R.string.auth_forgot_password)
        type(R.string.auth_email, "runner@example.com")
        click(R.string.auth_reset_password)

        waitFor { compose.onAllNodes(hasText(context.getString(R.string.auth_password_reset_sent))).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("Fin Trainer password reset", backend.mailbox.inbox("runner@example.com").last().subject)
        // The password field showing again means the screen went back to login.
        assertTrue(field(R.string.auth_password))
    }

    @Test
    fun googleSignInThroughCredentialManagerLogsIn() {
        // This is installed before the click that starts sign-in.
        GoogleSignInStandIn.install(context)
        click(R.string.auth_google)

        waitFor { loggedIn() }
        // The stored session must name google as its provider rather than email.
        assertEquals("google", runBlocking { prefs.backendAuthProvider.first() })
    }

    private fun registerAccount(email: String, password: String) = runBlocking {
        repository.requestRegistrationCode(email).getOrThrow()
        repository.verifyRegistration(email, backend.mailbox.lastCode(email)!!, password).getOrThrow()
        repository.logout()
    }

    private fun loggedIn(): Boolean = runBlocking { prefs.isLoggedIn.first() }

    private fun click(label: Int) {
        // onNode needs exactly one node that shows the label and is clickable, and the action
        // fails on none or several.
        compose.onNode(hasText(context.getString(label)) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    private fun type(label: Int, text: String) {
        // Finds the editable field by its label text.
        compose.onNode(hasText(context.getString(label)) and hasSetTextAction()).performTextInput(text)
    }

    /**
     * Returns true when an editable field with this label is on screen.
     */
    private fun field(label: Int): Boolean =
        compose.onAllNodes(hasText(context.getString(label)) and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // Each poll moves the paused main looper's clock 50 ms so posted and delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }
}
