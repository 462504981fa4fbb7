/*
 * Turns backend payment JSON of several possible shapes into domain products, payment sessions and
 * statuses. products finds an array at the root or under a few wrapper keys, then sends each
 * object through productOf, which drops entries with an unsupported code or no price. session
 * unwraps an optional wrapper object, requires a payment id, and maps the raw status through
 * status. Every lookup goes through private extensions that try alternative key names in order and
 * take the first usable value, so the mapper holds no state.
 */
package com.lannera.aitrainer.data.payment

import com.lannera.aitrainer.domain.payment.BackendPaymentStatus
import com.lannera.aitrainer.domain.payment.PaymentProduct
import com.lannera.aitrainer.domain.payment.PaymentSession
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

object PaymentJsonMapper {
    /**
     * Only these codes become products, and a missing code is treated as empty and dropped in
     * productOf.
     */
    private val supportedCodes = setOf("pro_1m", "pro_3m", "pro_12m")

    fun products(payload: JsonElement): List<PaymentProduct> {
        val items = when {
            payload.isJsonArray -> payload.asJsonArray
            payload.isJsonObject -> {
                // Top-level keys are tried first. Only if none holds an array does it look one
                // level down, so {"data":{"items":[...]}} still resolves.
                payload.asJsonObject.firstArray("products", "items", "data")
                    ?: payload.asJsonObject.objectValue("data", "result")?.firstArray("products", "items")
            }
            else -> null
        } ?: return emptyList()

        // Non-object entries are skipped, and distinctBy keeps the first product for each code, so
        // later duplicates are dropped.
        return items.mapNotNull { item ->
            if (!item.isJsonObject) return@mapNotNull null
            productOf(item.asJsonObject)
        }.distinctBy { it.productCode }
    }

    private fun productOf(source: JsonObject): PaymentProduct? {
        val code = source.string("product_code", "productCode", "code").orEmpty()
        if (code !in supportedCodes) return null

        // Price may be an object or a plain value. If "price" is a primitive, objectValue returns
        // null and the flat lookup below reads it instead, and a product with no price at all is
        // dropped.
        val pricing = source.objectValue("price") ?: source.objectValue("amount")
        val priceValue = pricing?.string("value", "amount")
            ?: source.string("price", "amount", "price_value", "price_rub")
            ?: return null
        // Currency comes from the price object first, then from the top level, and defaults to
        // "RUB" when both are absent or blank.
        val currency = pricing?.string("currency") ?: source.string("currency").orEmpty().ifBlank { "RUB" }

        return PaymentProduct(
            productCode = code,
            title = source.string("name", "title").orEmpty(),
            amount = priceValue,
            currency = currency,
            discountPercent = source.int("discount_percent", "discountPercent", "discount"),
        )
    }

    fun session(payload: JsonElement): PaymentSession? {
        if (!payload.isJsonObject) return null
        // The fields are read from a "payment", "data" or "result" wrapper if one is an object, or
        // else from the root itself.
        val source = payload.asJsonObject.objectValue("payment", "data", "result") ?: payload.asJsonObject
        val paymentId = source.string("payment_id", "paymentId", "id") ?: return null
        val nestedConfirmation = source.objectValue("confirmation")
        return PaymentSession(
            paymentId = paymentId,
            confirmationUrl = source.string("confirmation_url", "confirmationUrl")
                ?: nestedConfirmation?.string("confirmation_url", "confirmationUrl", "url"),
            status = status(source.string("status", "payment_status")),
        )
    }

    /**
     * Matching ignores case and surrounding spaces, so " Paid " gives SUCCEEDED, while null or
     * unknown values fall back to PENDING.
     */
    fun status(raw: String?): BackendPaymentStatus =
        when (raw?.trim()?.lowercase()) {
            "succeeded", "paid", "success" -> BackendPaymentStatus.SUCCEEDED
            "pending", "created", "awaiting_payment" -> BackendPaymentStatus.PENDING
            "processing", "waiting_for_capture" -> BackendPaymentStatus.PROCESSING
            "failed", "error" -> BackendPaymentStatus.FAILED
            "canceled", "cancelled" -> BackendPaymentStatus.CANCELED
            else -> BackendPaymentStatus.PENDING
        }

    private fun JsonObject.firstArray(vararg names: String): JsonArray? =
        names.firstNotNullOfOrNull { name -> get(name)?.takeIf { it.isJsonArray }?.asJsonArray }

    private fun JsonObject.objectValue(vararg names: String): JsonObject? =
        names.firstNotNullOfOrNull { name -> get(name)?.takeIf { it.isJsonObject }?.asJsonObject }

    private fun JsonObject.string(vararg names: String): String? =
        names.firstNotNullOfOrNull { name ->
            val element = get(name)
            // Objects, arrays and JSON null yield null, so the next key name is tried.
            if (element == null || !element.isJsonPrimitive || element.isJsonNull) {
                null
            } else {
                // Numbers are returned in their string form, and blank strings count as absent, so
                // a price of "  " falls through to "amount": 990 and gives "990".
                element.asString?.trim()?.takeIf { it.isNotBlank() }
            }
        }

    private fun JsonObject.int(vararg names: String): Int? =
        names.firstNotNullOfOrNull { name ->
            val element = get(name)
            if (element == null || !element.isJsonPrimitive || element.isJsonNull) {
                null
            } else {
                // Values are parsed through Double and truncated, so "15.5" gives 15, while
                // non-numeric text yields null and moves on to the next key.
                element.asString?.toDoubleOrNull()?.toInt()
            }
        }
}
