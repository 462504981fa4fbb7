/*
 * Drives the subscription purchase screen. It merges the subscription state and the cached product
 * catalog into a single UI state flow, and refreshes the catalog from the payment backend. When a
 * payment is created, its confirmation URL goes to the screen through a one-shot flow. After the
 * user returns, the pending payment's status is polled. Both catalog paths sort products by term
 * and keep the current selection only while that product still exists. A status check can be
 * started by a return callback, by a foreground resume after an external checkout, or by a manual
 * retry, and a new check is skipped while the previous one is still active.
 */
package com.lannera.aitrainer.feature.subscription

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannera.aitrainer.domain.payment.BackendPaymentStatus
import com.lannera.aitrainer.domain.payment.PaymentCatalogPolicy
import com.lannera.aitrainer.domain.payment.PaymentFlowState
import com.lannera.aitrainer.domain.payment.PaymentPollingPolicy
import com.lannera.aitrainer.domain.payment.PaymentProduct
import com.lannera.aitrainer.domain.payment.PaymentRepository
import com.lannera.aitrainer.domain.payment.PaymentReturnPolicy
import com.lannera.aitrainer.domain.payment.PaymentReturnTracker
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SubscriptionPaymentViewModel @Inject constructor(
    private val subscriptionRepository: SubscriptionRepository,
    private val paymentRepository: PaymentRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(SubscriptionUiState())
    val uiState: StateFlow<SubscriptionUiState> = _uiState.asStateFlow()

    /**
     * With no replay, a URL emitted while the screen is not collecting is dropped. The one-slot
     * buffer lets emit return without waiting for an active collector to finish.
     */
    private val _browserUrls = MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 1,
    )
    val browserUrls: SharedFlow<String> = _browserUrls.asSharedFlow()

    /**
     * Gates onPaymentReturn: when consume returns false for a generation, that return callback is
     * ignored.
     */
    private val returnTracker = PaymentReturnTracker()
    /**
     * Set by onExternalCheckoutLaunched and cleared when onForegroundResume starts a check, so one
     * launch produces at most one automatic check.
     */
    private var externalCheckoutLaunched = false
    /**
     * Holds the running status check, so checkPayment can refuse to start a second one while it is
     * active.
     */
    private var pollingJob: Job? = null

    init {
        viewModelScope.launch {
            subscriptionRepository.observeState().collect { subscriptionState ->
                _uiState.update { state ->
                    state.copy(subscription = subscriptionState)
                }
            }
        }

        viewModelScope.launch {
            paymentRepository.observeCachedProducts().collect { products ->
                val orderedProducts = products.sortedBy(::productOrder)
                // Selection rule: a selected "pro_3m" stays selected if it is still listed.
                // Otherwise the first product in term order is chosen, and an empty list gives
                // null.
                _uiState.update { state ->
                    val selectedProductCode = state.selectedProductCode
                        ?.takeIf { code -> orderedProducts.any { product -> product.productCode == code } }
                        ?: orderedProducts.firstOrNull()?.productCode
                    state.copy(
                        products = orderedProducts,
                        selectedProductCode = selectedProductCode,
                    )
                }
            }
        }
    }

    fun onScreenOpened() {
        refreshCatalog()
        viewModelScope.launch {
            // Reads only the current pending id. Any non-null id, blank included, restores the
            // awaiting state when the screen reopens.
            if (paymentRepository.observePendingPaymentId().first() != null) {
                _uiState.update { state ->
                    state.copy(paymentState = PaymentFlowState.AWAITING_PAYMENT)
                }
            }
        }
    }

    fun selectProduct(productCode: String) {
        _uiState.update { state ->
            state.copy(
                selectedProductCode = productCode,
                paymentState = PaymentFlowState.IDLE,
            )
        }
    }

    fun refreshCatalog() {
        viewModelScope.launch {
            // The loading indicator is shown only when nothing is cached. With cached products,
            // the list stays visible during the refresh.
            val productsEmpty = _uiState.value.products.isEmpty()
            _uiState.update { state ->
                state.copy(
                    catalogLoading = productsEmpty,
                    catalogUnavailable = false,
                    catalogRefreshFailed = false,
                )
            }

            // PaymentCatalogPolicy.resolve chooses which list to show from the cached and fresh
            // products. Its result is re-sorted, and the selection is re-checked the same way as
            // in init.
            paymentRepository.loadProducts()
                .onSuccess { products ->
                    val decision = PaymentCatalogPolicy.resolve(
                        cached = _uiState.value.products,
                        fresh = products,
                    )
                    val orderedProducts = decision.products.sortedBy(::productOrder)
                    _uiState.update { state ->
                        val selectedProductCode = state.selectedProductCode
                            ?.takeIf { code -> orderedProducts.any { product -> product.productCode == code } }
                            ?: orderedProducts.firstOrNull()?.productCode
                        state.copy(
                            products = orderedProducts,
                            selectedProductCode = selectedProductCode,
                            catalogLoading = false,
                            catalogUnavailable = false,
                            catalogRefreshFailed = false,
                        )
                    }
                }
                .onFailure {
                    // A failure is treated as having no fresh data. The policy's showRetry sets
                    // catalogUnavailable, and usingCache sets catalogRefreshFailed, so cached
                    // products stay visible with a refresh error.
                    _uiState.update { state ->
                        val decision = PaymentCatalogPolicy.resolve(
                            cached = state.products,
                            fresh = null,
                        )
                        state.copy(
                            catalogLoading = false,
                            catalogUnavailable = decision.showRetry,
                            catalogRefreshFailed = decision.usingCache,
                        )
                    }
                }
        }
    }

    fun startPayment() {
        // With no product selected this returns immediately, without changing state.
        val productCode = _uiState.value.selectedProductCode ?: return
        viewModelScope.launch {
            _uiState.update { state ->
                state.copy(paymentState = PaymentFlowState.CREATING)
            }

            // The state moves to AWAITING_PAYMENT before the URL is emitted. The screen is
            // therefore already waiting when it opens the browser.
            paymentRepository.createPayment(productCode)
                .onSuccess { session ->
                    _uiState.update { state ->
                        state.copy(paymentState = PaymentFlowState.AWAITING_PAYMENT)
                    }
                    // A session without a confirmation URL leaves the state at AWAITING_PAYMENT
                    // and opens nothing.
                    session.confirmationUrl?.let { url ->
                        _browserUrls.emit(url)
                    }
                }
                .onFailure {
                    _uiState.update { state ->
                        state.copy(paymentState = PaymentFlowState.NETWORK_ERROR)
                    }
                }
        }
    }

    fun onPaymentReturn(generation: Int) {
        if (!returnTracker.consume(generation)) {
            return
        }
        checkPayment()
    }

    fun onExternalCheckoutLaunched() {
        externalCheckoutLaunched = true
    }

    /**
     * Returns the launched job so the caller can wait for or cancel the decision and the check it
     * may start.
     */
    fun onForegroundResume(): Job {
        return viewModelScope.launch {
            val hasPendingPayment = !paymentRepository.observePendingPaymentId().first().isNullOrBlank()
            if (PaymentReturnPolicy.shouldAutoCheck(
                    hasPendingPayment = hasPendingPayment,
                    externalCheckoutLaunched = externalCheckoutLaunched,
                    state = _uiState.value.paymentState,
                )
            ) {
                // Cleared before checking so later resumes do not re-check the same checkout on
                // their own.
                externalCheckoutLaunched = false
                checkPayment()
            }
        }
    }

    fun checkAgain() {
        checkPayment()
    }

    private fun checkPayment() {
        if (pollingJob?.isActive == true) {
            return
        }
        pollingJob = viewModelScope.launch {
            // A missing or blank pending id means there is nothing to poll, so the flow resets to
            // IDLE.
            val paymentId = paymentRepository.observePendingPaymentId().first()
            if (paymentId.isNullOrBlank()) {
                _uiState.update { state ->
                    state.copy(paymentState = PaymentFlowState.IDLE)
                }
                return@launch
            }

            _uiState.update { state ->
                state.copy(paymentState = PaymentFlowState.CHECKING)
            }

            // Poll the backend a limited number of times, waiting between attempts.
            for (attempt in 0..3) {
                // Attempt 0 queries immediately, and attempts 1 to 3 first wait
                // retryDelaysMillis[attempt]. That array must therefore have at least four
                // entries.
                if (attempt > 0) {
                    delay(PaymentPollingPolicy.retryDelaysMillis[attempt])
                }
                // Any request failure ends polling with NETWORK_ERROR and keeps the pending id, so
                // checkAgain can poll the same payment.
                val payment = paymentRepository.getPaymentStatus(paymentId).getOrElse {
                    _uiState.update { state ->
                        state.copy(paymentState = PaymentFlowState.NETWORK_ERROR)
                    }
                    return@launch
                }
                when (payment.status) {
                    BackendPaymentStatus.SUCCEEDED -> {
                        // SUCCEEDED is shown before the subscription refresh. The pending id is
                        // cleared only if that refresh succeeds. A failed refresh shows
                        // NETWORK_ERROR, and a later check finds the same payment again.
                        _uiState.update { state ->
                            state.copy(paymentState = PaymentFlowState.SUCCEEDED)
                        }
                        paymentRepository.refreshSubscription()
                            .onSuccess {
                                paymentRepository.clearPendingPayment()
                            }
                            .onFailure {
                                _uiState.update { state ->
                                    state.copy(paymentState = PaymentFlowState.NETWORK_ERROR)
                                }
                            }
                        return@launch
                    }

                    BackendPaymentStatus.CANCELED -> {
                        // Canceled and failed payments are final, so the pending id is dropped
                        // before the result is shown.
                        paymentRepository.clearPendingPayment()
                        _uiState.update { state ->
                            state.copy(paymentState = PaymentFlowState.CANCELED)
                        }
                        return@launch
                    }

                    BackendPaymentStatus.FAILED -> {
                        paymentRepository.clearPendingPayment()
                        _uiState.update { state ->
                            state.copy(paymentState = PaymentFlowState.FAILED)
                        }
                        return@launch
                    }

                    BackendPaymentStatus.PENDING,
                    BackendPaymentStatus.PROCESSING -> {
                        // When the policy allows no more retries, the payment is shown as still
                        // processing and polling stops. Otherwise the loop moves to the next
                        // attempt.
                        if (!PaymentPollingPolicy.shouldRetry(payment.status, attempt)) {
                            _uiState.update { state ->
                                state.copy(paymentState = PaymentFlowState.PROCESSING)
                            }
                            return@launch
                        }
                    }

                    // IDLE changes nothing and moves to the next attempt. If the fourth attempt
                    // ends this way, or with a retry allowed, the job ends with the state still
                    // CHECKING.
                    BackendPaymentStatus.IDLE -> Unit
                }
            }
        }
    }

    /**
     * Sorts the 1-, 3- and 12-month plans by term. Unknown codes go last, keeping their incoming
     * order because sortedBy is stable.
     */
    private fun productOrder(product: PaymentProduct): Int {
        return when (product.productCode) {
            "pro_1m" -> 1
            "pro_3m" -> 3
            "pro_12m" -> 12
            else -> Int.MAX_VALUE
        }
    }
}
