package com.lannera.aitrainer.core.time

/** Единый источник «сейчас» для приложения. */
interface AppClock {
    /**
     * Current time as epoch milliseconds, the same scale as System.currentTimeMillis.
     */
    fun nowMillis(): Long
}
