package com.lannera.aitrainer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.di.NetworkModule
import com.lannera.aitrainer.core.localization.stringForLanguage
import com.lannera.aitrainer.data.repository.BackendAuthRepository
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.ThemeMode
import com.lannera.aitrainer.stubs.ShadowGoogleAuthUtil
import com.lannera.aitrainer.stubs.ShadowGoogleSignInClient
import com.lannera.aitrainer.stubs.ShadowIdentity
import com.lannera.aitrainer.stubs.StandIns
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A tall 400 by 1600 dp window, so lazily laid-out lists compose more of their items for the
 * matchers to find.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    qualifiers = "w400dp-h1600dp",
    shadows = [ShadowIdentity::class, ShadowGoogleAuthUtil::class, ShadowGoogleSignInClient::class],
)
class MainActivityTest {
    /**
     * The empty rule launches nothing: launch starts the activity through ActivityScenario, and
     * the rule works on whatever Compose content it shows.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = UserPreferences(context)
    private var scenario: ActivityScenario<MainActivity>? = null

    // The app's DataStore is a process-wide singleton, so each test starts from a signed-out, Russian, light app.
    @Before
    fun signOut(): Unit = runBlocking {
        prefs.clearSession()
        prefs.setOnboardingDone(false)
        // Russian to match the ru() lookups every matcher uses; light so the theme test's first
        // tap moves to dark.
        prefs.setLanguage(AppLanguage.RU)
        prefs.setTheme(ThemeMode.LIGHT)
    }

    // Signed out again, so no later test's application start restores this session.
    @After
    fun tearDown() {
        // The null check skips closing when nothing was launched.
        scenario?.close()
        runBlocking { prefs.clearSession() }
    }

    @Test
    fun logsInPassesOnboardingAndLandsOnHomeWithTheBottomBar() {
        registerAccount("runner@example.com", "strong-pass-1")
        launch(Intent(context, MainActivity::class.java))

        click(R.string.auth_email_sign_in)
        type(R.string.auth_email, "runner@example.com")
        type(R.string.auth_password, "strong-pass-1")
        click(R.string.auth_login)

        waitForText(R.string.onboarding_profile)
        click(R.string.onboarding_next)
        compose.onAllNodes(hasContentDescription(ru(R.string.goals_edit)) and hasClickAction()).onFirst().performClick()
        // onLast takes the last of the clickable nodes carrying the cardio label.
        compose.onAllNodes(hasText(ru(R.string.goal_cardio)) and hasClickAction()).onLast().performClick()
        click(R.string.common_save)
        repeat(3) { click(R.string.onboarding_next) }
        click(R.string.onboarding_get_plan)

        // All five bottom-bar labels must appear, and the onboarding flag must then be stored.
        listOf(R.string.nav_home, R.string.nav_goals, R.string.nav_workout, R.string.nav_history, R.string.nav_profile)
            .forEach { waitForText(it) }
        assertEquals(true, runBlocking { prefs.onboardingDone.first() })
    }

    @Test
    fun openMeasurementsExtraOpensTheMeasurementsScreen() {
        // Logged in and onboarded in preferences, so the extra is tested without going through the
        // sign-in UI.
        seedOnboardedSession()
        launch(Intent(context, MainActivity::class.java).putExtra("open_measurements", true))

        waitForText(R.string.measurements_title)
    }

    @Test
    fun paymentReturnLinkOpensTheSubscriptionScreen() {
        // A real backend session: the subscription screen loads its catalogue with the token.
        registerAccount("payer@example.com", "strong-pass-1", into = prefs)
        seedOnboardedSession()
        // A VIEW intent carrying the app's payment-return link, addressed to MainActivity.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("fitnessai://payment-return"), context, MainActivity::class.java))

        waitForText(R.string.sub_title)
    }

    @Test
    fun themeAndLanguageChosenOnTheAuthScreenApplyToTheApp() {
        launch(Intent(context, MainActivity::class.java))
        waitForText(R.string.auth_email_sign_in)

        // The button flips the mode the app hands back to the screen, so the second tap undoes the first.
        val themeButton = hasContentDescription(ru(R.string.settings_theme_dark)) and hasClickAction()
        compose.onNode(themeButton).performClick()
        // Polls the stored theme, since the DataStore write completes after the click returns.
        waitFor { runBlocking { prefs.themeMode.first() } == ThemeMode.DARK }
        compose.onNode(themeButton).performClick()
        waitFor { runBlocking { prefs.themeMode.first() } == ThemeMode.LIGHT }

        compose.onNode(hasText(ru(R.string.auth_lang_en_label)) and hasClickAction()).performClick()

        // Finding the English sign-in text shows the language switch reached the UI.
        waitFor { has(hasText(context.stringForLanguage(AppLanguage.EN, R.string.auth_email_sign_in)), unmerged = true) }
        // The choice is also stored, so the next start opens in English.
        waitFor { runBlocking { prefs.language.first() } == AppLanguage.EN }
    }

    private fun launch(intent: Intent) {
        // On a device the manifest's androidx.startup provider does this; Robolectric starts no providers.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        scenario = ActivityScenario.launch(intent)
        // The splash holds for 900 ms of the main looper's clock before the first screen shows.
        repeat(4) {
            // Four 500 ms steps move the clock 2000 ms, well past the 900 ms splash, with Compose
            // settled after each step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            compose.waitForIdle()
        }
    }

    private fun seedOnboardedSession() = runBlocking {
        prefs.setLoggedIn(true)
        prefs.setOnboardingDone(true)
    }

    /**
     * By default the repository writes into a scratch DataStore, so the account exists on the
     * backend but the app's own preferences are untouched; passing prefs lets the app's store
     * receive it.
     */
    private fun registerAccount(
        email: String,
        password: String,
        into: UserPreferences = UserPreferences(
            PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("register_scratch") }
        ),
    ) = runBlocking {
        val repository = BackendAuthRepository(
            NetworkModule.provideFitnessAiApi(NetworkModule.provideRetrofit(NetworkModule.provideOkHttp())),
            into,
        )
        repository.requestRegistrationCode(email).getOrThrow()
        repository.verifyRegistration(email, standIns.backend.mailbox.lastCode(email)!!, password).getOrThrow()
    }

    private fun ru(label: Int): String = context.stringForLanguage(AppLanguage.RU, label)

    /**
     * Waits for a clickable node with the label, clicks it, then lets Compose settle before the
     * next step.
     */
    private fun click(label: Int) {
        waitFor { has(hasText(ru(label)) and hasClickAction()) }
        compose.onNode(hasText(ru(label)) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    /**
     * Text fields are found by their label text together with a set-text action.
     */
    private fun type(label: Int, text: String) {
        waitFor { has(hasText(ru(label)) and hasSetTextAction()) }
        compose.onNode(hasText(ru(label)) and hasSetTextAction()).performTextInput(text)
    }

    /**
     * Unmerged so text inside a merged parent, such as a button's label, is matched too.
     */
    private fun waitForText(label: Int) = waitFor { has(hasText(ru(label)), unmerged = true) }

    /**
     * fetchSemanticsNodes returns an empty list instead of failing, so this works as a poll
     * condition.
     */
    private fun has(matcher: SemanticsMatcher, unmerged: Boolean = false): Boolean =
        compose.onAllNodes(matcher, useUnmergedTree = unmerged).fetchSemanticsNodes().isNotEmpty()

    /**
     * Each poll advances the paused main looper by 50 ms, so posted work and main-thread
     * coroutines run; waitUntil throws after 30 s.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    companion object {
        // Up before each test's application starts, since its start-up builds the backend client from the address.
        private lateinit var standIns: StandIns

        @JvmStatic
        @BeforeClass
        fun startStandIns() {
            // Started once before the class's first test and closed once after its last.
            standIns = StandIns()
        }

        @JvmStatic
        @AfterClass
        fun stopStandIns() = standIns.close()
    }
}
