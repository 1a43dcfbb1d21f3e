package com.velmevo.configurator.domain.model.remote

/** Minimum time to wait for a remote command's outcome. */
const val REMOTE_COMMAND_MIN_WAIT_MS: Long = 45_000L

/** Hard client-side upper bound on the wait for a remote command's outcome. */
const val REMOTE_COMMAND_WAIT_CEILING_MS: Long = 360_000L

/**
 * Clamps a requested wait into [REMOTE_COMMAND_MIN_WAIT_MS]..[REMOTE_COMMAND_WAIT_CEILING_MS].
 * A non-positive request yields the minimum rather than an instant timeout.
 */
fun remoteCommandWaitMs(requestedMs: Long): Long =
    if (requestedMs <= 0L) REMOTE_COMMAND_MIN_WAIT_MS
    else requestedMs.coerceIn(REMOTE_COMMAND_MIN_WAIT_MS, REMOTE_COMMAND_WAIT_CEILING_MS)
