package com.lannera.aitrainer.feature.history

/** Pain and high-fatigue flags for a session. */
data class SessionFlags(
    val hadPain: Boolean = false,
    val hadHighFatigue: Boolean = false
)
