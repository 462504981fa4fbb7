/*
 * Grades how much other muscles joined in, with three steps declared from NONE to STRONG.
 */
package com.lannera.aitrainer.domain.model

enum class ExtraMuscleInvolvement {
    NONE,
    SLIGHT,
    STRONG
}
