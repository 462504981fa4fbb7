/*
 * Pairs nullable from and to strings, so either bound of the period may be absent.
 */
package com.lannera.aitrainer.domain.ai

data class MeasurementAnalysisPeriod(
    val from: String?,
    val to: String?,
)
