package com.velmevo.configurator.domain.model.chat

/**
 * Контент-фрагмент сообщения: текст, картинка или файл.
 */
sealed interface MessagePart {
    data class Text(val text: String) : MessagePart
    /**
     * Картинка: сырые [bytes] и их [mediaType]. Сравнивается по содержимому массива.
     */
    data class Image(val bytes: ByteArray, val mediaType: String) : MessagePart {
        /**
         * A generated data-class equals compares ByteArray by reference, so content comparison is
         * written out here. hashCode uses the same fields so equal images hash alike.
         */
        override fun equals(other: Any?) =
            other is Image && mediaType == other.mediaType && bytes.contentEquals(other.bytes)
        override fun hashCode() = mediaType.hashCode() * 31 + bytes.contentHashCode()
    }
    /**
     * Файл: имя [name] и его текстовое содержимое [text].
     */
    data class File(val name: String, val text: String) : MessagePart
}
