package com.lannera.aitrainer.feature.history

// Default content type for achievement items: always null.
private val AchievementNullLambda: (Any?) -> Nothing? = { null }
