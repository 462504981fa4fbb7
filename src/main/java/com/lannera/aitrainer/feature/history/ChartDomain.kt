/*
 * Value range for a chart axis, given as min and max.
 */
package com.lannera.aitrainer.feature.history

data class ChartDomain(
    val min: Float,
    val max: Float,
)
