package com.velmevo.configurator.domain.port.feedback

/**
 * Helper для подготовки image-вложений.
 */
interface ImageAttachments {

    /** Читает и подготавливает bytes изображения по [uri]. */
    suspend fun prepare(uri: String): Result<ByteArray>
}
