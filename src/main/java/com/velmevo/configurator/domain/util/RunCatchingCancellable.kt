/*
 * Runs code that may fail and returns its outcome as a Result, but lets coroutine cancellation
 * propagate instead of capturing it as a failure.
 */
package com.velmevo.configurator.domain.util

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

suspend inline fun <T> runCatchingCancellable(block: () -> T): Result<T> {
    return try {
        Result.success(block())
    } catch (e: Throwable) {
        // If the coroutine was cancelled, this throws CancellationException instead of returning a
        // failure.
        currentCoroutineContext().ensureActive()
        Result.failure(e)
    }
}

suspend fun rethrowIfCancelled() {
    currentCoroutineContext().ensureActive()
}
