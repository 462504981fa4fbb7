/*
 * Data contract for payments: streams of the pending payment id and cached products, plus suspend
 * calls that wrap outcomes in Result.
 */
package com.lannera.aitrainer.domain.payment

import kotlinx.coroutines.flow.Flow

interface PaymentRepository {
    fun observePendingPaymentId(): Flow<String?>
    fun observeCachedProducts(): Flow<List<PaymentProduct>>

    suspend fun loadProducts(): Result<List<PaymentProduct>>
    suspend fun createPayment(productCode: String): Result<PaymentSession>
    suspend fun getPaymentStatus(paymentId: String): Result<PaymentSession>
    suspend fun refreshSubscription(): Result<Unit>
    suspend fun clearPendingPayment()
}
