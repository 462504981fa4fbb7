/*
 * Holds one cubic curve: its start and end points plus two control points.
 */
package com.lannera.aitrainer.core.design

data class SmoothChartSegment(
    val start: SmoothChartPoint,
    val control1: SmoothChartPoint,
    val control2: SmoothChartPoint,
    val end: SmoothChartPoint
)
