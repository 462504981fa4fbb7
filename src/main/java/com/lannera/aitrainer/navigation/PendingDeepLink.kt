/*
 * Singleton holder of one-shot navigation requests backed by Compose state, so composables that
 * read the flags recompose when the flags change.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Отложенные переходы: флаги читаются и сбрасываются экраном, который их обрабатывает.
 */
@Singleton
class PendingDeepLink @Inject constructor() {
    var openMeasurements: Boolean by mutableStateOf(false)

    /** Открыть экран подписки. */
    var openSubscription: Boolean by mutableStateOf(false)

    /** Счётчик возвратов после оплаты. */
    var paymentReturnGeneration: Int by mutableIntStateOf(0)

    /**
     * Reads the flag and then clears it, so it returns true once per request. A second call
     * returns false until the flag is set again.
     */
    fun consumeOpenMeasurements(): Boolean {
        val value = openMeasurements
        openMeasurements = false
        return value
    }

    /**
     * The counter goes up on every payment return even if openSubscription is already true, so
     * observers can tell repeated returns apart.
     */
    fun markOpenSubscription(paymentReturn: Boolean) {
        openSubscription = true
        if (paymentReturn) {
            paymentReturnGeneration++
        }
    }

    fun consumeOpenSubscription(): Boolean {
        val value = openSubscription
        openSubscription = false
        return value
    }
}
