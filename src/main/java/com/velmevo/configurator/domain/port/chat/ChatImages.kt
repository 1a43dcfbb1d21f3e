package com.velmevo.configurator.domain.port.chat

/**
 * Image access for chat attachments, with the image addressed by a URI string.
 */
interface ChatImages {
    /** Reads [uri] and returns the image bytes ready to attach to a message. */
    suspend fun prepare(uri: String): Result<ByteArray>
}
