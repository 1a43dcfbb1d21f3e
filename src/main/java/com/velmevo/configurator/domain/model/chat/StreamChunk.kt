package com.velmevo.configurator.domain.model.chat

/**
 * Единица ответа модели при стриме — контракт domain-слоя.
 *
 * Провайдер разворачивает свой собственный формат событий в эту модель.
 */
sealed interface StreamChunk {

    /** Очередная дельта видимого текста ответа. */
    data class Text(val content: String) : StreamChunk

    /**
     * Очередная дельта «рассуждения» reasoning-модели.
     * Это не видимый ответ, а внутренние шаги модели.
     */
    data class Reasoning(val content: String) : StreamChunk

    /**
     * Начато выполнение инструмента.
     * @param argumentsJson сырые JSON-аргументы вызова.
     */
    data class ToolStarted(val callId: String, val name: String, val argumentsJson: String = "{}") : StreamChunk

    /**
     * Выполнение инструмента завершено.
     * @param ok успешно ли выполнился вызов.
     * @param result сырой JSON-результат инструмента.
     */
    data class ToolFinished(val callId: String, val name: String, val ok: Boolean, val result: String = "") : StreamChunk

    /**
     * Ход закончен. [usage] — учёт токенов этого хода (точный либо
     * приблизительный, флаг [TokenUsage.exact]); null — оценить не вышло.
     * [responseId] — id ответа провайдера; null, если его нет.
     */
    data class Completed(val reason: FinishReason, val usage: TokenUsage?, val responseId: String? = null) : StreamChunk

    /** Ответ оборван ошибкой [error]. */
    data class Failed(val error: ChatError) : StreamChunk

    /**
     * Модель запросила вызов инструментов; аргументы — сырые JSON-строки.
     */
    data class ToolCallsReady(val calls: List<ToolCall>) : StreamChunk
}
