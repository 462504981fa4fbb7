package com.lannera.aitrainer.feature.history

// Default content type for workout items: always null.
private val WorkoutNullLambda: (Any?) -> Nothing? = { null }
