/*
 * Drives the subscription screen in Compose against a local BackendStandIn server. A user is
 * registered through the real auth repository, the catalog is shown, and the three-month plan is
 * chosen and paid for. The test then follows the browser checkout intent and the status poll that
 * runs on return. setUp must point the API base URL at BackendStandIn before the network objects
 * are built, register before the view model is created, and set the content last. BackendStandIn
 * never takes the payment, so the flow is expected to stop in PROCESSING with the user still on
 * the free tariff.
 */
package com.lannera.aitrainer.feature.subscription

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.di.NetworkModule
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.data.payment.PaymentRepositoryImpl
import com.lannera.aitrainer.data.repository.BackendAuthRepository
import com.lannera.aitrainer.data.repository.SubscriptionRepositoryImpl
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.payment.PaymentFlowState
import com.lannera.aitrainer.hostedByComponentActivity
import com.lannera.aitrainer.stubs.BackendStandIn
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Robolectric lays every test here out on a screen 400 dp wide and 1600 dp tall.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class SubscriptionScreenTest {
    /**
     * Not a rule by itself; it runs inside the chain below.
     */
    val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = hostedByComponentActivity(compose)

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = BackendStandIn()
    private lateinit var prefs: UserPreferences
    private lateinit var model: SubscriptionPaymentViewModel

    @Before
    fun setUp() {
        // Set before NetworkModule builds the client below, and cleared in tearDown, since a
        // system property outlives a test in the same JVM.
        System.setProperty("fintrainer.api.base.url", backend.baseUrl)
        // A random file name gives each test fresh preferences; DataStore refuses two active
        // instances over one file in a process.
        prefs = UserPreferences(
            PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("sub_${UUID.randomUUID()}") }
        )
        val api = NetworkModule.provideFitnessAiApi(NetworkModule.provideRetrofit(NetworkModule.provideOkHttp()))
        val auth = BackendAuthRepository(api, prefs)
        // Registration needs a code that BackendStandIn records in its mailbox, so the code is
        // read back from there; getOrThrow makes either failed call stop setUp.
        runBlocking {
            auth.requestRegistrationCode("payer@example.com").getOrThrow()
            auth.verifyRegistration("payer@example.com", backend.mailbox.lastCode("payer@example.com")!!, "payer-pass-1").getOrThrow()
        }
        // Both repositories share the prefs the test later reads for the pending payment and the
        // tariff.
        model = SubscriptionPaymentViewModel(
            SubscriptionRepositoryImpl(prefs),
            PaymentRepositoryImpl(api, prefs, auth, context),
        )
        compose.setContent {
            // The screen is shown in English.
            CompositionLocalProvider(LocalAppLanguage provides AppLanguage.EN) {
                SubscriptionScreen(onBack = {}, viewModel = model)
            }
        }
    }

    @After
    fun tearDown() {
        System.clearProperty("fintrainer.api.base.url")
        backend.close()
    }

    @Test
    fun catalogPaymentCheckoutAndPollingLeaveTheUserFree() {
        val threeMonths = context.getString(R.string.sub_plan_3m)
        // Waits until the catalog is drawn; substring matching lets the label sit inside a longer
        // line of text.
        waitFor { compose.onAllNodes(hasText(threeMonths, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The catalog lists BackendStandIn's three products in this order.
        assertEquals(listOf("pro_1m", "pro_3m", "pro_12m"), model.uiState.value.products.map { it.productCode })

        // Selects the three-month plan, then presses pay.
        compose.onNode(hasText(threeMonths, substring = true) and hasClickAction()).performClick()
        compose.onNode(hasText(context.getString(R.string.sub_pay)) and hasClickAction()).performClick()

        // The checkout link goes to the browser.
        var checkout: Intent? = null
        // Robolectric records activities started from the host; also keeps the intent for the
        // checks below.
        waitFor { shadowOf(compose.activity).nextStartedActivity?.also { checkout = it } != null }
        assertEquals(Intent.ACTION_VIEW, checkout!!.action)
        // The payment id saved in prefs must be the one the checkout URL names.
        val paymentId = runBlocking { prefs.pendingPaymentId.first() }
        assertEquals("https", checkout!!.data!!.scheme)
        assertEquals("/checkout/$paymentId", checkout!!.data!!.path)

        // Coming back from the browser polls the status; the stand-in never takes the payment.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        // Dropping to STARTED first makes this a real pause and resume, as when the user comes
        // back from the browser.
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        // Waits for the poll's answer to reach the UI state.
        waitFor { model.uiState.value.paymentState == PaymentFlowState.PROCESSING }

        // The screen shows the processing message together with a button to check again.
        compose.onNode(hasText(context.getString(R.string.sub_payment_processing))).assertExists()
        compose.onNode(hasText(context.getString(R.string.sub_check_again)) and hasClickAction()).assertExists()
        // The pending payment id is kept, Pro stays off and the stored tariff remains free.
        assertNotNull(runBlocking { prefs.pendingPaymentId.first() })
        assertFalse(model.uiState.value.subscription.isProActive)
        assertEquals("free", runBlocking { prefs.backendTariff.first() })
    }

    /**
     * Waits up to 15 000 ms; before each check the paused main looper runs 100 ms of posted work
     * and delays, which the view model and the screen need in order to move on.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }
}
