package com.velmevo.configurator.data.adapter.chat

/**
 * Инкрементальный парсер Server-Sent Events. Работает на уровне СТРОК — так он не зависит от того,
 * как HTTP-слой нарезал текст: [feed] принимает любой кусок, в том числе разрезанный посреди строки,
 * и возвращает только те события, чьи строки уже полностью пришли; остаток ждёт следующего чанка.
 *
 * Поддерживаются строки `data:` (несколько подряд склеиваются через перевод строки), комментарии
 * `:` ([SseEvent.Comment]) и терминатор `data: [DONE]` ([SseEvent.Done]). Событие завершается
 * пустой строкой.
 */
class SseParser {

    private val buffer = StringBuilder()
    private val dataLines = mutableListOf<String>()

    /** Кормит парсер очередным куском текста; возвращает готовые события. */
    fun feed(text: String): List<SseEvent> {
        // A partial line left from the previous call is completed here.
        buffer.append(text)
        val events = mutableListOf<SseEvent>()
        var cursor = 0
        while (true) {
            val newline = buffer.indexOf("\n", cursor)
            if (newline < 0) break
            // With CRLF the '\r' is dropped. The newline > cursor check stops an empty line from
            // reading the previous line's last character.
            val end = if (newline > cursor && buffer[newline - 1] == '\r') newline - 1 else newline
            consume(buffer.substring(cursor, end), events)
            cursor = newline + 1
        }
        // Only consumed lines are removed; an unfinished line stays for the next chunk.
        buffer.delete(0, cursor)
        return events
    }

    /**
     * Вызвать при штатном конце потока: сбрасывает остаток строки (на случай отсутствия
     * завершающего `\n`) и накопленный data-буфер, выдавая последнее неполное событие.
     */
    fun flush(): List<SseEvent> {
        val events = mutableListOf<SseEvent>()
        if (buffer.isNotEmpty()) {
            val pending = buffer.toString().removeSuffix("\r")
            buffer.setLength(0)
            consume(pending, events)
        }
        // Pending data is emitted even without a terminating empty line.
        dispatch(events)
        return events
    }

    private fun consume(line: String, events: MutableList<SseEvent>) {
        when {
            line.isEmpty() -> dispatch(events)
            // Comments are emitted at once and do not end the pending data event.
            line.startsWith(":") -> events += SseEvent.Comment(line.drop(1).trim())
            else -> {
                val (field, value) = field(line)
                if (field == "data") dataLines += value
                // Остальные поля (event:/id:/retry: и неизвестные) игнорируются.
            }
        }
    }

    /** Делит строку на имя поля и значение, снимая единственный пробел по соглашению SSE. */
    private fun field(line: String): Pair<String, String> {
        val colon = line.indexOf(':')
        // A line without a colon is a field name with an empty value, so a bare "data" adds an
        // empty line.
        if (colon < 0) return line to ""
        val name = line.substring(0, colon)
        // Only one space is removed: "data:  x" yields " x".
        val value = line.substring(colon + 1).removePrefix(" ")
        return name to value
    }

    /** Поглощает накопленный data-буфер в событие; пустой буфер (двойной разделитель) — безопасная no-op. */
    private fun dispatch(events: MutableList<SseEvent>) {
        if (dataLines.isEmpty()) return
        val payload = dataLines.joinToString("\n")
        dataLines.clear()
        // Done is produced only when the whole joined payload equals "[DONE]"; a multi-line
        // payload containing it is Data.
        events += if (payload == DONE_PAYLOAD) SseEvent.Done else SseEvent.Data(payload)
    }

    private companion object {
        const val DONE_PAYLOAD = "[DONE]"
    }
}
