/*
 * Forwards four kinds of events to `SubscriptionPaymentViewModel` and draws its `uiState`. The
 * events are the screen opening, each checkout URL the model emits, each new payment-return
 * generation, and each lifecycle resume. The model emits a URL, this code opens it in a browser
 * and reports the launch, and later returns or resumes prompt the model to check status. The card
 * shows the current tier, the expiry when Pro is active, and the feature lists. Below it come the
 * catalog state, the products, the pay button and the payment status. Two private sets decide
 * which states show in the error colour and which offer a manual re-check.
 */
package com.lannera.aitrainer.feature.subscription

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AccentChip
import com.lannera.aitrainer.core.design.AppOutlinedButton
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.ScrollingScreen
import com.lannera.aitrainer.core.design.TierBadge
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.payment.PaymentFlowState
import com.lannera.aitrainer.domain.payment.PaymentProduct
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Catalog, checkout and payment status. The checkout page opens in the browser; on return (the
 * payment link or the app coming back to the foreground) the view model polls the status. Pro
 * itself only comes from the refreshed backend session.
 */
@Composable
internal fun SubscriptionPaymentContent(
    onBack: () -> Unit,
    paymentReturnGeneration: Int,
    viewModel: SubscriptionPaymentViewModel,
) {
    // Back leaves at once, even while a payment is being created or checked.
    BackHandler(onBack = onBack)
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on the view model, so it fires once per instance while this composable stays in
    // composition.
    LaunchedEffect(viewModel) { viewModel.onScreenOpened() }
    // Collected for as long as the screen is composed. Each emitted URL opens a view intent, and
    // the model is told only after `startActivity` has returned.
    LaunchedEffect(viewModel) {
        viewModel.browserUrls.collect { url ->
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            viewModel.onExternalCheckoutLaunched()
        }
    }
    // Runs on first composition and again whenever the generation number changes. The number
    // itself is passed on, so the model can tell one return from another.
    LaunchedEffect(paymentReturnGeneration) { viewModel.onPaymentReturn(paymentReturnGeneration) }
    // The observer is removed on dispose. Adding it while the owner is already resumed delivers
    // `ON_RESUME` at once, so `onForegroundResume` also fires right after the screen opens.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.onForegroundResume()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Busy only while creating a payment or checking its status. This disables the pay button but
    // not product selection.
    val busy = state.paymentState == PaymentFlowState.CREATING || state.paymentState == PaymentFlowState.CHECKING
    ScrollingScreen {
        Text(localizedStringResource(R.string.sub_title), style = MaterialTheme.typography.headlineMedium)
        GlassCard(Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                TierBadge(state = state.subscription)
                if (state.subscription.isProActive) {
                    Text(localizedStringResource(R.string.sub_active), style = MaterialTheme.typography.titleMedium)
                    // Formatted as day.month.year with the default locale and time zone. A null
                    // expiry shows no line.
                    state.subscription.expiresAtMillis?.let { millis ->
                        val date = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(millis))
                        Text(localizedStringResource(R.string.sub_expires, date), style = MaterialTheme.typography.bodyMedium)
                    }
                }
                Text(localizedStringResource(R.string.sub_free_features), style = MaterialTheme.typography.bodySmall)
                Text(localizedStringResource(R.string.sub_pro_features), style = MaterialTheme.typography.bodySmall)
            }
        }

        if (state.catalogLoading) CircularProgressIndicator()
        // Unavailable and refresh-failed are separate flags, so the retry block and the
        // cached-catalog note can both show.
        if (state.catalogUnavailable) {
            Text(localizedStringResource(R.string.sub_catalog_error), color = MaterialTheme.colorScheme.error)
            AppOutlinedButton(text = localizedStringResource(R.string.common_retry), onClick = viewModel::refreshCatalog)
        }
        if (state.catalogRefreshFailed) {
            Text(
                localizedStringResource(R.string.sub_catalog_cached),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // One chip per product. Selection compares product codes with the state's selected code.
        state.products.forEach { product ->
            ProductOption(
                product = product,
                selected = product.productCode == state.selectedProductCode,
                onClick = { viewModel.selectProduct(product.productCode) },
            )
        }

        // Renew replaces Pay once Pro is active. The button needs a selected product and must not
        // be busy.
        if (state.products.isNotEmpty()) {
            PrimaryGradientButton(
                text = localizedStringResource(if (state.subscription.isProActive) R.string.sub_renew else R.string.sub_pay),
                onClick = viewModel::startPayment,
                enabled = state.selectedProductCode != null && !busy,
            )
        }
        // Failed, canceled and network-error states use the error colour. Every other state with
        // text uses the primary colour.
        paymentStateText(state.paymentState)?.let { textRes ->
            Text(
                localizedStringResource(textRes),
                color = if (state.paymentState in ERROR_STATES) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Re-checking is offered while awaiting payment, while processing, and after a network
        // error.
        if (state.paymentState in CHECKABLE_STATES) {
            AppOutlinedButton(text = localizedStringResource(R.string.sub_check_again), onClick = viewModel::checkAgain)
        }
        Text(
            localizedStringResource(R.string.sub_payment_note),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            localizedStringResource(R.string.sub_activation_note),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * `NETWORK_ERROR` is in both sets, so it shows in red and also offers Check again.
 */
private val ERROR_STATES = setOf(PaymentFlowState.FAILED, PaymentFlowState.CANCELED, PaymentFlowState.NETWORK_ERROR)
private val CHECKABLE_STATES = setOf(PaymentFlowState.AWAITING_PAYMENT, PaymentFlowState.PROCESSING, PaymentFlowState.NETWORK_ERROR)

@Composable
private fun ProductOption(product: PaymentProduct, selected: Boolean, onClick: () -> Unit) {
    // Amount and currency are joined with a space. For example, amount 499 and currency RUB give
    // "499 RUB".
    val price = "${product.amount} ${product.currency}"
    // Any product code other than "pro_1m" or "pro_3m" gets the 12-month labels.
    val (planRes, priceRes) = when (product.productCode) {
        "pro_1m" -> R.string.sub_plan_1m to R.string.sub_price_1m
        "pro_3m" -> R.string.sub_plan_3m to R.string.sub_price_3m
        else -> R.string.sub_plan_12m to R.string.sub_price_12m
    }
    // A null discount shows the no-discount text instead of being left out.
    val discount = product.discountPercent?.let { localizedStringResource(R.string.sub_discount, it) }
        ?: localizedStringResource(R.string.subscription_no_discount)
    // The chip joins plan, price and discount with middle dots, and is allowed two lines.
    AccentChip(
        text = "${localizedStringResource(planRes)} · ${localizedStringResource(priceRes, price)} · $discount",
        selected = selected,
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        maxLines = 2,
    )
}

/**
 * Maps every `PaymentFlowState` to a status string. `IDLE` maps to null, so no status line is
 * drawn.
 */
private fun paymentStateText(state: PaymentFlowState): Int? = when (state) {
    PaymentFlowState.IDLE -> null
    PaymentFlowState.CREATING -> R.string.sub_payment_creating
    PaymentFlowState.AWAITING_PAYMENT -> R.string.sub_payment_awaiting
    PaymentFlowState.CHECKING -> R.string.sub_payment_checking
    PaymentFlowState.PROCESSING -> R.string.sub_payment_processing
    PaymentFlowState.SUCCEEDED -> R.string.sub_payment_succeeded
    PaymentFlowState.CANCELED -> R.string.sub_payment_canceled
    PaymentFlowState.FAILED -> R.string.sub_payment_failed
    PaymentFlowState.NETWORK_ERROR -> R.string.sub_payment_unavailable
}
