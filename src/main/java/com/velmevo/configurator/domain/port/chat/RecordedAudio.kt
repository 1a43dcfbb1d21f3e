/*
 * Captured audio bytes, along with their media type and file name.
 */
package com.velmevo.configurator.domain.port.chat

data class RecordedAudio(
    val bytes: ByteArray,
    val mediaType: String,
    val fileName: String,
) {
    // Compares the audio content, not the array reference.
    override fun equals(other: Any?): Boolean =
        other is RecordedAudio &&
            mediaType == other.mediaType &&
            fileName == other.fileName &&
            bytes.contentEquals(other.bytes)

    /**
     * Combines the field hashes with a factor of 31 and uses contentHashCode, so recordings that
     * are equal by content also hash equally.
     */
    override fun hashCode(): Int =
        (mediaType.hashCode() * 31 + fileName.hashCode()) * 31 + bytes.contentHashCode()
}
