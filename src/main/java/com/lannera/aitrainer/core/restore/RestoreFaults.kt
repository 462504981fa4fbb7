package com.lannera.aitrainer.core.restore

interface RestoreFaults {
    /**
     * Receives only a point name and returns nothing.
     */
    fun at(point: String)
}
