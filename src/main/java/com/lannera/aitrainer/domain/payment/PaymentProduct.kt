/*
 * Product offered for purchase; the amount is kept as text and the discount is optional.
 */
package com.lannera.aitrainer.domain.payment

data class PaymentProduct(
    val productCode: String,
    val title: String,
    val amount: String,
    val currency: String,
    val discountPercent: Int? = null
)
