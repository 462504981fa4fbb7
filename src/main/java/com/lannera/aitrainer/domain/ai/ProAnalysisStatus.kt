/*
 * Lists the states of a pro analysis request: idle, loading, success, unavailable or validation
 * error.
 */
package com.lannera.aitrainer.domain.ai

enum class ProAnalysisStatus {
    IDLE,
    LOADING,
    SUCCESS,
    UNAVAILABLE,
    VALIDATION_ERROR,
}
