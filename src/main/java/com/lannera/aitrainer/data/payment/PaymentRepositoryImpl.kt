/*
 * Fetches the payment catalog and payment sessions from the backend API and mirrors the results
 * into user preferences, which the observe methods read back as flows. The catalog and pending
 * payment are written only after the response passes validation. Authenticated calls read the
 * stored access token first. HTTP, I/O and validation failures come back as a failed Result.
 * Refreshing the subscription restores the backend session, then schedules the Pro expiry
 * reminder.
 */
package com.lannera.aitrainer.data.payment

import android.content.Context

import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.network.FitnessAiApi
import com.lannera.aitrainer.core.network.PaymentDtos
import com.lannera.aitrainer.core.scheduler.ProExpiryReminderWorkScheduler
import com.lannera.aitrainer.domain.payment.PaymentProduct
import com.lannera.aitrainer.domain.payment.PaymentRepository
import com.lannera.aitrainer.domain.payment.PaymentSession
import com.lannera.aitrainer.domain.repository.AuthRepository
import com.google.gson.JsonParser

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

import retrofit2.HttpException

@Singleton
class PaymentRepositoryImpl @Inject constructor(
    private val api: FitnessAiApi,
    private val prefs: UserPreferences,
    private val authRepository: AuthRepository,
    @ApplicationContext private val context: Context,
) : PaymentRepository {
    /**
     * A missing or unparseable cached catalog yields an empty list rather than an error.
     */
    override fun observeCachedProducts(): Flow<List<PaymentProduct>> = prefs.paymentCatalogJson.map { json ->
        json?.let { runCatching { PaymentJsonMapper.products(JsonParser.parseString(it)) }.getOrNull() }.orEmpty()
    }
    override fun observePendingPaymentId(): Flow<String?> = prefs.pendingPaymentId

    override suspend fun loadProducts(): Result<List<PaymentProduct>> = networkCall {
        val raw = api.paymentProducts()
        val products = PaymentJsonMapper.products(raw)
        // The cache is only overwritten by a complete catalog; a response lacking, say, pro_12m
        // fails and leaves the previous cached JSON in place.
        val required = setOf("pro_1m", "pro_3m", "pro_12m")
        if (!products.map { it.productCode }.containsAll(required)) throw IllegalArgumentException("Incomplete payment catalog")
        prefs.setPaymentCatalogJson(raw.toString())
        products
    }

    override suspend fun createPayment(productCode: String): Result<PaymentSession> = networkCall {
        val token = requireAccessToken()
        val session = PaymentJsonMapper.session(api.createPayment("Bearer $token", PaymentDtos.CreatePaymentRequest(productCode))) ?: error("Invalid payment response")
        val url = session.confirmationUrl ?: throw IllegalArgumentException("Invalid confirmation URL")
        // Only https links pass, so a session with an http URL fails here and is never stored as
        // pending.
        if (!url.startsWith("https://")) throw IllegalArgumentException("Invalid confirmation URL")
        prefs.setPendingPayment(session.paymentId, session.status.name)
        session
    }

    override suspend fun getPaymentStatus(paymentId: String): Result<PaymentSession> = networkCall {
        val session = PaymentJsonMapper.session(
            api.paymentStatus("Bearer ${requireAccessToken()}", paymentId),
        ) ?: error("Invalid payment status response")
        // Each status poll overwrites the stored pending status with the latest one.
        prefs.setPendingPayment(session.paymentId, session.status.name)
        session
    }

    override suspend fun refreshSubscription(): Result<Unit> = authRepository.restoreBackendSession().also {
        if (it.isSuccess) {
            // Reads the expiry after the session restore so the reminder uses the refreshed value;
            // it is not scheduled on failure.
            ProExpiryReminderWorkScheduler.schedule(context, prefs.proExpiresAt.first())
        }
    }
    override suspend fun clearPendingPayment() {
        prefs.clearPendingPayment()
    }
    /**
     * A null or blank token throws, which networkCall turns into a failed Result.
     */
    private suspend fun requireAccessToken(): String = prefs.accessToken.first()?.takeIf { it.isNotBlank() }
        ?: throw IllegalStateException("Authentication required")

    // Turns HTTP, I/O and validation failures into a failed Result.
    private suspend fun <T> networkCall(block: suspend () -> T): Result<T> = try { Result.success(block()) } catch (e: HttpException) { Result.failure(e) } catch (e: IOException) { Result.failure(e) } catch (e: IllegalStateException) { Result.failure(e) } catch (e: IllegalArgumentException) { Result.failure(e) }
}
