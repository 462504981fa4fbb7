/*
 * Holds the Gson body for creating a payment.
 */
package com.lannera.aitrainer.core.network

import com.google.gson.annotations.SerializedName

object PaymentDtos {

    data class CreatePaymentRequest(
        @SerializedName("product_code") val productCode: String,
    )
}
