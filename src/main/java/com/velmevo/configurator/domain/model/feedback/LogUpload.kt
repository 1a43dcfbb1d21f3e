package com.velmevo.configurator.domain.model.feedback

/** Готовый к заливке архив логов, уже сжатый gzip. */
class LogUpload(
    val filename: String,
    val gzipped: ByteArray,
    /** Размер логов до сжатия. */
    val uncompressedSize: Long,
)
