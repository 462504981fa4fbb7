/*
 * Filters out repeated return events by accepting only strictly increasing generation numbers.
 */
package com.lannera.aitrainer.domain.payment

class PaymentReturnTracker {
    private var lastGeneration: Int = 0

    fun consume(generation: Int): Boolean {
        // Starts at 0, so a generation of 0 or below is never accepted.
        if (generation <= lastGeneration) return false
        lastGeneration = generation
        return true
    }
}
