/*
 * A single suspending check that answers whether Drive access is allowed.
 */
package com.lannera.aitrainer.data.export

interface DriveAccessPolicy {
    suspend fun allowed(): Boolean
}
