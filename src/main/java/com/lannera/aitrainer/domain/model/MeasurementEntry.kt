/*
 * Immutable snapshot of measured values keyed by field, plus notes and a photo flag.
 */
package com.lannera.aitrainer.domain.model

import java.util.UUID

/**
 * Each instance built with defaults gets a fresh random UUID and the current wall-clock time.
 */
data class MeasurementEntry(
    val id: String = UUID.randomUUID().toString(),
    val recordedAtMillis: Long = System.currentTimeMillis(),
    val fields: Map<MeasurementField, Float> = emptyMap(),
    val notes: String = "",
    val photoAllowed: Boolean = false,
)
