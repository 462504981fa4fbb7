/*
 * Its message is the reason's name, so NETWORK gives the message "NETWORK".
 */
package com.lannera.aitrainer.domain.ai

class MeasurementAnalysisException(
    val reason: MeasurementAnalysisError,
) : Exception(reason.name)
