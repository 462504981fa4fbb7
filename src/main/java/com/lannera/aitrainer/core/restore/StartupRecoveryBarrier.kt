/*
 * Runs the recovery inspection once in the background and lets any number of callers suspend until
 * its outcome is known. The first initialize call launches the reader, stores the result in the
 * state flow, then completes a deferred that every initialize call awaits; isReady and whenReady
 * build on initialize.
 */
package com.lannera.aitrainer.core.restore

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@Singleton
class StartupRecoveryBarrier @Inject constructor(
    private val reader: RecoveryRecordReader
) {
    /**
     * Lets only the first initialize call launch the inspection.
     */
    private val started = AtomicBoolean(false)
    private val decision = CompletableDeferred<StartupRecoveryState>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutableState = MutableStateFlow(StartupRecoveryState.INITIALIZING)
    val state: StateFlow<StartupRecoveryState> = mutableState.asStateFlow()

    suspend fun initialize(): StartupRecoveryState {
        if (started.compareAndSet(false, true)) scope.launch {
            try {
                val inspected = reader.inspect()
                // A reader result of INITIALIZING is not a final state, so it is treated as
                // failure.
                mutableState.value = if (inspected == StartupRecoveryState.INITIALIZING) {
                    StartupRecoveryState.RECOVERY_FAILED
                } else {
                    inspected
                }
            } catch (e: CancellationException) {
                // A cancelled inspection still counts as a failed recovery so waiters are released.
                mutableState.value = StartupRecoveryState.RECOVERY_FAILED
            } catch (e: Exception) {
                mutableState.value = StartupRecoveryState.RECOVERY_FAILED
            }
            // Completed after the flow is set, so woken callers see the same value in state.
            decision.complete(mutableState.value)
        }
        return decision.await()
    }

    /**
     * Throws if the caller was cancelled while waiting, instead of returning a result.
     */
    suspend fun isReady(): Boolean = (initialize() == StartupRecoveryState.READY)
        .also { coroutineContext.ensureActive() }
    suspend fun <T> whenReady(block: suspend () -> T): T? = if (isReady()) block() else null
}
