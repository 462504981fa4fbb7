package com.lannera.aitrainer.feature.profile

/** Which summary sentence to show for the health/limitations category. */
internal enum class HealthLimitationSummaryKind { NONE, PRESSURE, HEART, JOINTS, INJURIES, MULTIPLE }
