/*
 * Holds the exit and enter durations, in milliseconds, of the set-completion transition.
 */
package com.lannera.aitrainer.feature.workout

object SetCompletionTransition {
    const val exitDurationMillis = 200
    const val enterDurationMillis = 240
}
