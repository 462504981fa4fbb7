package com.lannera.aitrainer.feature.profile

/** Five values carried together out of one combine. */
internal data class Quintuple<A, B, C, D, E>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E,
)
