/*
 * Single-method interface that receives a named point as a string, so callers can pass a lambda.
 */
package com.lannera.aitrainer.core.restore

fun interface RestoreFaults {
    fun at(point: String)
}
