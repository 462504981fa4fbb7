/*
 * Direction of an exercise switch, whose sign of +1 or -1 picks the slide side.
 */
package com.lannera.aitrainer.data.workout

enum class ExerciseTransitionDirection(val sign: Int) {
    FORWARD(1),
    BACKWARD(-1)
}
