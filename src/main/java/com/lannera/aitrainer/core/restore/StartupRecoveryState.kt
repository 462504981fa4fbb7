package com.lannera.aitrainer.core.restore

/** UI state of the startup recovery check. */
enum class StartupRecoveryState {
    /**
     * Only this state shows a progress spinner on the recovery screen.
     */
    INITIALIZING,
    READY,
    RECOVERY_REQUIRED,
    RECOVERY_FAILED
}
