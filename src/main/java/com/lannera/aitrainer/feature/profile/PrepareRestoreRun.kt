package com.lannera.aitrainer.feature.profile

/** Runs one block of the prepare flow. */
internal suspend fun runPrepareRestoreBlock(block: suspend () -> Unit) {
    // Any exception from the block, including cancellation, reaches the caller unchanged.
    block()
}
