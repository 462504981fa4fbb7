/*
 * Moves the rest display through VISIBLE, EXITING and HIDDEN. show sets VISIBLE from any phase,
 * while the exit steps leave other phases unchanged when called out of order.
 */
package com.lannera.aitrainer.data.workout

object RestDisplayReducer {
    fun show(): RestDisplayPhase = RestDisplayPhase.VISIBLE

    fun beginExit(phase: RestDisplayPhase): RestDisplayPhase = when (phase) {
        RestDisplayPhase.VISIBLE -> RestDisplayPhase.EXITING
        RestDisplayPhase.EXITING, RestDisplayPhase.HIDDEN -> phase
    }

    fun finishExit(phase: RestDisplayPhase): RestDisplayPhase = when (phase) {
        RestDisplayPhase.EXITING -> RestDisplayPhase.HIDDEN
        RestDisplayPhase.VISIBLE, RestDisplayPhase.HIDDEN -> phase
    }

    /**
     * True for VISIBLE and EXITING, so rest data is dropped only once the phase is HIDDEN.
     */
    fun keepsRestData(phase: RestDisplayPhase): Boolean = phase != RestDisplayPhase.HIDDEN
}
