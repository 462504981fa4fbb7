/*
 * Writes a message to logcat at debug level and discards any exception that Log throws.
 */
package com.lannera.aitrainer.core.network

import android.util.Log

object AiDiagnostics {
    fun event(message: String) {
        runCatching { Log.d("FitnessAiDiagnostics", message) }
    }
}
