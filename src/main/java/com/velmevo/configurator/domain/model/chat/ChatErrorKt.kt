@file:JvmName("ChatErrorKt")

package com.velmevo.configurator.domain.model.chat

/** Верхняя граница длины чужого (серверного) текста, показываемого в баннере. */
const val MAX_FOREIGN_MESSAGE_LENGTH: Int = 300

/** Очищает чужой текст перед показом в баннере: обрезает края, сворачивает
 *  пробельные последовательности в один пробел и, если текст длиннее
 *  [MAX_FOREIGN_MESSAGE_LENGTH], укорачивает его с многоточием на конце.
 *
 *  Пробелы сворачиваются до обрезки, чтобы лишние переводы строк не
 *  съедали бюджет длины. */
fun String.asForeignMessage(): String {
    val collapsed = trim().replace(Regex("\\s+"), " ")
    if (collapsed.length <= MAX_FOREIGN_MESSAGE_LENGTH) return collapsed
    // Takes one char fewer than the limit so the ellipsis fits. A 500-char text becomes 299 chars
    // plus "…" (300 total), or fewer if trimEnd drops trailing spaces.
    return collapsed.take(MAX_FOREIGN_MESSAGE_LENGTH - 1).trimEnd() + "…"
}
