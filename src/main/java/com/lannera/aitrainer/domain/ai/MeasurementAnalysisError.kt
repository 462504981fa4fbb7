/*
 * Lists nine failure reasons for measurement analysis, carried by MeasurementAnalysisException.
 */
package com.lannera.aitrainer.domain.ai

enum class MeasurementAnalysisError {
    NEED_MORE_DATA,
    AUTH_REQUIRED,
    PRO_REQUIRED,
    RATE_LIMITED,
    PROVIDER_UNAVAILABLE,
    INTERNAL,
    VALIDATION,
    TIMEOUT,
    NETWORK,
}
