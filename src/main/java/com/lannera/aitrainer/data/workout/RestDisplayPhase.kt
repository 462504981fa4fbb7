/*
 * Visibility stages of the rest display, with EXITING between VISIBLE and HIDDEN.
 */
package com.lannera.aitrainer.data.workout

enum class RestDisplayPhase {
    HIDDEN,
    VISIBLE,
    EXITING
}
