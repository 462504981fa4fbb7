/*
 * Immutable snapshot of the subscription screen; its defaults describe a free user with no catalog
 * loaded, nothing selected and an idle payment flow.
 */
package com.lannera.aitrainer.feature.subscription

import com.lannera.aitrainer.domain.payment.PaymentFlowState
import com.lannera.aitrainer.domain.payment.PaymentProduct
import com.lannera.aitrainer.domain.subscription.SubscriptionState

data class SubscriptionUiState(
    val subscription: SubscriptionState = SubscriptionState.free(),
    val products: List<PaymentProduct> = emptyList(),
    val selectedProductCode: String? = null,
    val catalogLoading: Boolean = false,
    val catalogUnavailable: Boolean = false,
    val catalogRefreshFailed: Boolean = false,
    val paymentState: PaymentFlowState = PaymentFlowState.IDLE,
)
