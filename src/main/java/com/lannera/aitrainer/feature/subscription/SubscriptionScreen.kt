/*
 * Gets the payment view model from Hilt and hands all rendering to SubscriptionPaymentContent,
 * passing paymentReturnGeneration through (0 by default).
 */
package com.lannera.aitrainer.feature.subscription

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel

@Composable
fun SubscriptionScreen(
    onBack: () -> Unit,
    paymentReturnGeneration: Int = 0,
    viewModel: SubscriptionPaymentViewModel = hiltViewModel(),
) = SubscriptionPaymentContent(onBack, paymentReturnGeneration, viewModel)
