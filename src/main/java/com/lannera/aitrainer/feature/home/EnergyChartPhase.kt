/*
 * Tags each chart anchor as before, after, or the current moment.
 */
package com.lannera.aitrainer.feature.home

enum class EnergyChartPhase { BEFORE, AFTER, NOW }
