package com.velmevo.configurator.domain.port.chat

/**
 * cancel is a plain function, unlike start and stop, so it can run outside a coroutine.
 */
interface VoiceRecorder {
    /** Start capturing from the microphone. */
    suspend fun start(): Result<Unit>

    /** Stop the running capture and hand back the audio. */
    suspend fun stop(): Result<RecordedAudio>

    /** Abort the running capture and discard the audio. */
    fun cancel()
}
