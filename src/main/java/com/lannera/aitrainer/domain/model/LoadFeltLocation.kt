/*
 * Closed set of load locations, with OTHER as the catch-all value.
 */
package com.lannera.aitrainer.domain.model

enum class LoadFeltLocation {
    TARGET_MUSCLE,
    NEIGHBOR_MUSCLE,
    LOWER_BACK,
    JOINTS,
    OTHER,
}
