package com.velmevo.configurator.vms

/**
 * Прикреплённое изображение. [key] — ключ изображения; `equals` и `hashCode` учитывают только [key].
 */
data class FeedbackImage(
    val key: String,
    val bytes: ByteArray,
) {
    /**
     * Images with equal keys are equal whatever their bytes, so a set keeps one per key.
     */
    override fun equals(other: Any?): Boolean = other is FeedbackImage && other.key == key

    override fun hashCode(): Int = key.hashCode()
}
