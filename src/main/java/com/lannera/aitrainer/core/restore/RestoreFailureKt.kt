/*
 * Runs restore steps so that any ordinary exception becomes a RestoreFailure tagged with the
 * caller's stage and reason, and logs a failure's stage and reason as a warning. A failure that
 * already carries a tag keeps its original stage and reason. For errors with no tag, the logger
 * picks the reason from a fallback stage.
 */
@file:JvmName("RestoreFailureKt")

package com.lannera.aitrainer.core.restore

import android.util.Log
import java.util.concurrent.CancellationException

suspend fun <T> restoreStep(
    stage: RestoreStage,
    reason: RestoreReason,
    block: suspend () -> T,
): T =
    try {
        block()
    } catch (error: CancellationException) {
        // Cancellation is rethrown unchanged, so a cancelled coroutine is not reported as a
        // restore failure.
        throw error
    } catch (error: RestoreFailure) {
        // A failure from an inner step keeps its own stage and reason instead of being relabelled
        // by the outer step.
        throw error
    } catch (_: Exception) {
        throw RestoreFailure(stage, reason)
    }

fun reportRestoreFailure(error: Exception, fallback: RestoreStage = RestoreStage.JOURNAL) {
    val failure = error as? RestoreFailure
    // Untagged errors get a reason mapped from the fallback stage; for example, a plain
    // IOException with fallback READ logs stage=READ code=READ_FAILED.
    val reason = failure?.reason ?: when (fallback) {
        RestoreStage.READ -> RestoreReason.READ_FAILED
        RestoreStage.DOWNLOAD -> RestoreReason.DOWNLOAD_FAILED
        RestoreStage.INTEGRITY -> RestoreReason.INVALID_ARCHIVE
        RestoreStage.OWNER -> RestoreReason.OWNER_MISMATCH
        RestoreStage.ROOM_DECODE -> RestoreReason.INVALID_ROOM
        RestoreStage.PREFERENCES -> RestoreReason.INVALID_PREFERENCES
        RestoreStage.ACTIVE -> RestoreReason.ACTIVE_PRESENT
        RestoreStage.JOURNAL -> RestoreReason.JOURNAL_FAILED
    }
    val stage = failure?.stage ?: fallback
    Log.w("FitnessRestore", "stage=$stage code=$reason")
}
