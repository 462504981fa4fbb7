package com.lannera.aitrainer.feature.history

// Default content type for measurement items: always null.
private val MeasurementNullLambda: (Any?) -> Nothing? = { null }
