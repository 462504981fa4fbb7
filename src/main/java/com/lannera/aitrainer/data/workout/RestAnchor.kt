/*
 * Records when a rest after a completed set began and when it should end.
 */
package com.lannera.aitrainer.data.workout

data class RestAnchor(
    val exerciseId: String,
    val completedSetIndex: Int,
    val startedAtMillis: Long,
    val durationSec: Int,
    val targetEndAtMillis: Long
)
