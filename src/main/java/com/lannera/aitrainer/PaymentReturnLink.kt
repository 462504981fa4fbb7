/*
 * Stateless check over a link's already split scheme, host and path; nothing is parsed here.
 */
package com.lannera.aitrainer

/** Links accepted when returning from a payment. */
object PaymentReturnLink {
    const val HTTPS_HOST = "trainer-app.example"
    const val HTTPS_PATH_PREFIX = "/payment"
    const val HTTPS_SCHEME = "https"

    /**
     * A null part never matches; the path matters only for the https form and is matched by
     * prefix.
     */
    fun matches(scheme: String?, host: String?, path: String?): Boolean =
        (scheme == "fitnessai" && host == "payment-return") ||
            (scheme == HTTPS_SCHEME && host == HTTPS_HOST &&
                path?.startsWith(HTTPS_PATH_PREFIX) == true)
}
