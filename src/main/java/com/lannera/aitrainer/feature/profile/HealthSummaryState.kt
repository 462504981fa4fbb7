package com.lannera.aitrainer.feature.profile

/** 'Known' vs 'not set' state of the health/limitations summary in the Профиль hub. */
internal enum class HealthSummaryState { NONE, SET }
