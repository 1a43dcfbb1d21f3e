/*
 * Converts RecordedAudio to text and returns failures inside a Result; language may be null.
 */
package com.velmevo.configurator.domain.port.chat

interface AudioTranscriber {
    suspend fun transcribe(audio: RecordedAudio, language: String?): Result<String>
}
