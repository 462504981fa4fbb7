/*
 * Keeps one shared view of the Drive backup link, exposed as flows for connection state, account
 * e-mail and a busy flag, and runs every Drive action under a single mutex. Connect, refresh and
 * consent completion go through perform, which skips the work while consent is pending or the lock
 * is held, and then through verify, which probes a listing and maps its HTTP status to a state.
 * withAccessToken waits for the lock and hands a checked token to the caller's block. disconnect
 * revokes access, and token use stays refused until a later verification returns 200. When connect
 * returns a consent PendingIntent, the caller must launch it and report the outcome through
 * complete or consentLaunchFailed.
 */
package com.lannera.aitrainer.data.export

import android.app.PendingIntent
import android.content.Intent
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class DriveConnection @Inject constructor(
    private val authorization: DriveAuthorization,
    private val probe: DriveAppDataProbe,
    private val access: DriveAccessPolicy
) {
    /**
     * Starts as CHECKING so observers see a pending check before the first refresh finishes.
     */
    private val mutableState = MutableStateFlow(DriveConnectionState.CHECKING)
    val state: StateFlow<DriveConnectionState> = mutableState.asStateFlow()
    private val mutableEmail = MutableStateFlow<String?>(null)
    val accountEmail: StateFlow<String?> = mutableEmail.asStateFlow()
    /**
     * withAccessToken suspends until it gets this lock, while disconnect and perform use tryLock
     * and give up at once if another action holds it.
     */
    private val gate = Mutex()
    /**
     * Makes the startup refresh run at most once; disconnect also sets it, so a later
     * initializeOnce does not re-check.
     */
    private val startupStarted = AtomicBoolean(false)
    /**
     * Set by disconnect and cleared only when verify sees status 200; while set, withAccessToken
     * refuses with AUTH.
     */
    private val explicitlyDisconnected = AtomicBoolean(false)
    /**
     * True from the moment connect hands out a consent intent until complete or
     * consentLaunchFailed runs; while true, perform does nothing and withAccessToken refuses.
     */
    private var awaitingConsent = false
    private val mutableBusy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = mutableBusy.asStateFlow()

    suspend fun initializeOnce() {
        if (startupStarted.compareAndSet(false, true)) refresh()
    }

    suspend fun <T> withAccessToken(block: suspend (String) -> T): T = gate.withLock {
        if (explicitlyDisconnected.get()) throw CloudBackupException("AUTH")
        mutableBusy.value = true
        try {
            if (awaitingConsent) throw CloudBackupException("AUTH")
            if (!access.allowed()) throw CloudBackupException("PRO")
            mutableEmail.value = null
            val grant = authorization.authorize()
            // A token is accepted only if it is non-blank and the grant asks for no consent; for
            // example, a token "abc" with a non-null consent still leads to PERMISSION_REQUIRED
            // and AUTH.
            val token = grant.token?.takeUnless { it.isBlank() || grant.consent != null }
                ?: run {
                    mutableState.value = DriveConnectionState.PERMISSION_REQUIRED
                    throw CloudBackupException("AUTH")
                }
            try {
                // A failed e-mail lookup leaves the address unknown but does not stop the operation.
                mutableEmail.value = try {
                    // Keeps only values that contain '@' and are at most 320 characters long;
                    // anything else is stored as null.
                    probe.email(token)?.takeIf { '@' in it && it.length <= 320 }
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    null
                }
                val result = block(token)
                mutableState.value = DriveConnectionState.CONNECTED
                result
            } catch (error: DriveHttpException) {
                // Other HTTP statuses propagate without changing the state; only 401 drops the
                // cached token, so the next authorize has to obtain a new one.
                if (error.status == 401 || error.status == 403) {
                    mutableState.value = DriveConnectionState.PERMISSION_REQUIRED
                    if (error.status == 401) authorization.clearToken(token)
                }
                throw error
            }
        } catch (error: DrivePermissionRequiredException) {
            mutableState.value = DriveConnectionState.PERMISSION_REQUIRED
            throw CloudBackupException("AUTH")
        } finally {
            mutableBusy.value = false
        }
    }

    suspend fun disconnect(): Result<Unit> {
        // Refuses with BUSY instead of waiting behind a running backup or check.
        if (!gate.tryLock()) return Result.failure(CloudBackupException("BUSY"))
        return try {
            // This early return still passes through finally, which unlocks the mutex.
            if (awaitingConsent) return Result.failure(CloudBackupException("BUSY"))
            mutableBusy.value = true
            try {
                authorization.revoke()
                // The flags and state change only after revoke succeeds; if it fails, the previous
                // state stays and the result is FAILED.
                startupStarted.set(true)
                explicitlyDisconnected.set(true)
                mutableEmail.value = null
                mutableState.value = DriveConnectionState.DISCONNECTED
                Result.success(Unit)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Result.failure(CloudBackupException("FAILED"))
            }
        } finally {
            mutableBusy.value = false
            gate.unlock()
        }
    }

    suspend fun refresh() {
        // A refresh never opens a consent screen; when consent is needed, it only reports
        // PERMISSION_REQUIRED.
        perform(DriveConnectionState.CHECKING) {
            val grant = authorization.authorize()
            if (grant.consent != null) {
                mutableState.value = DriveConnectionState.PERMISSION_REQUIRED
                return@perform null
            }
            verify(grant)
            null
        }
    }

    suspend fun connect(): PendingIntent? = perform {
        val grant = authorization.authorize()
        if (grant.consent != null) {
            // Holds off all other actions until the consent screen's outcome is reported.
            awaitingConsent = true
            mutableState.value = DriveConnectionState.PERMISSION_REQUIRED
            return@perform grant.consent
        }
        verify(grant)
        null
    }

    suspend fun complete(intent: Intent?, canceled: Boolean) {
        // Cleared before the cancel check, so a canceled consent also unblocks later actions.
        awaitingConsent = false
        if (canceled) {
            mutableState.value = DriveConnectionState.PERMISSION_REQUIRED
            return
        }
        perform {
            val grant = authorization.complete(intent)
            verify(grant)
            null
        }
    }

    fun consentLaunchFailed() {
        awaitingConsent = false
        mutableState.value = DriveConnectionState.ERROR
    }

    private suspend fun perform(
        loadingState: DriveConnectionState = DriveConnectionState.CONNECTING,
        block: suspend () -> PendingIntent?
    ): PendingIntent? {
        // When perform skips its work this way, it returns null and leaves the state unchanged.
        if (awaitingConsent) return null
        if (!gate.tryLock()) return null
        try {
            mutableState.value = loadingState
            if (!access.allowed()) {
                mutableState.value = DriveConnectionState.PRO_REQUIRED
                return null
            }
            return block()
        } catch (error: CancellationException) {
            // A cancelled background check ends as ERROR, while a cancelled user connect ends as
            // DISCONNECTED.
            mutableState.value = if (loadingState == DriveConnectionState.CHECKING) {
                DriveConnectionState.ERROR
            } else {
                DriveConnectionState.DISCONNECTED
            }
            throw error
        } catch (error: DrivePermissionRequiredException) {
            mutableState.value = DriveConnectionState.PERMISSION_REQUIRED
            return null
        } catch (error: Exception) {
            mutableState.value = DriveConnectionState.ERROR
            return null
        } finally {
            gate.unlock()
        }
    }

    /**
     * retryExpired allows exactly one retry after a 401.
     */
    private suspend fun verify(grant: DriveGrant, retryExpired: Boolean = true) {
        mutableEmail.value = null
        val token = grant.token?.takeUnless { it.isBlank() } ?: run {
            mutableState.value = DriveConnectionState.PERMISSION_REQUIRED
            return
        }
        val status = probe.list(token)
        // Example: a 401 on the first pass clears the token, authorizes again and verifies with
        // retryExpired false; a second 401 then falls through to the when branch and yields
        // PERMISSION_REQUIRED.
        if (status == 401) {
            authorization.clearToken(token)
            if (retryExpired) {
                val retry = authorization.authorize()
                if (retry.consent != null) {
                    mutableState.value = DriveConnectionState.PERMISSION_REQUIRED
                } else {
                    verify(retry, false)
                }
                return
            }
        }
        when (status) {
            200 -> {
                explicitlyDisconnected.set(false)
                mutableState.value = DriveConnectionState.CONNECTED
            }
            401, 403 -> {
                mutableState.value = DriveConnectionState.PERMISSION_REQUIRED
                return
            }
            else -> {
                mutableState.value = DriveConnectionState.ERROR
                return
            }
        }
        // The e-mail is looked up only after a 200, because every other branch returns before
        // reaching this line.
        mutableEmail.value = try { probe.email(token)?.takeIf { '@' in it && it.length <= 320 } }
            catch (error: CancellationException) { throw error } catch (error: Exception) { null }
    }
}
