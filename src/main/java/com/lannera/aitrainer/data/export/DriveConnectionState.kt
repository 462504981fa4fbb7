/*
 * Stages of a Drive connection, including three distinct failure outcomes.
 */
package com.lannera.aitrainer.data.export

enum class DriveConnectionState {
    CHECKING,
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    PERMISSION_REQUIRED,
    PRO_REQUIRED,
    ERROR,
}
