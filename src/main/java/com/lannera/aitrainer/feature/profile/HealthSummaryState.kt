package com.lannera.aitrainer.feature.profile

/** 'Known' vs 'not set' state of the health/limitations summary in the Профиль hub. */
enum class HealthSummaryState { NONE, SET }
