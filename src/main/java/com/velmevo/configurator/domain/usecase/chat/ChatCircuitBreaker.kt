package com.velmevo.configurator.domain.usecase.chat

/**
 * «Предохранитель» агент-цикла: не даёт агенту (или сбоящей модели) зависнуть в
 * бесконечном цикле. Считает вызовы инструментов
 * в рамках одного пользовательского хода и принимает решение СТОП/ПРОДОЛЖИТЬ.
 *
 * Четыре эвристики (любая одна достаточна для СТОП):
 *  1) **Повторение** — N подряд одинаковых вызовов (имя + аргументы).
 *  2) **Серия ошибок** — M подряд ошибочных исполнений одного инструмента.
 *  3) **Лимит хода** — всего T вызовов за ход (страховка от растянутого цикла).
 *  4) **Скорострельность** — K вызовов за окно времени W (защита от быстрого спама).
 *
 * Жизненный цикл на период хода: [reset] → цикл {[recordCall] → исполнение →
 * [recordResult] → [check]}.
 */
class ChatCircuitBreaker(
    private val config: Config = Config(),
    private val clock: () -> Long = { System.currentTimeMillis() }
) {
    data class Config(
        val maxRepetitions: Int = 5,
        val maxConsecutiveFailures: Int = 5,
        val maxTotalCalls: Int = 300,
        val rapidFireMaxCalls: Int = 50,
        val rapidFireWindowMs: Long = 10_000L
    )

    private data class Record(
        val toolName: String,
        val argsKey: String,
        val at: Long,
        var ok: Boolean? = null // null — ещё не получен результат исполнения
    )

    // Holds every call of the current turn in recording order and is emptied only by reset.
    private val calls = ArrayList<Record>()

    /** Начать новый ход. */
    fun reset() {
        calls.clear()
    }

    /** Зарегистрировать запланированный вызов инструмента. */
    fun recordCall(toolName: String, argsKey: String) {
        calls += Record(toolName, argsKey, clock())
    }

    /** Зафиксировать исход последнего вызова (для серии ошибок). */
    fun recordResult(ok: Boolean) {
        // Only the newest record can take an outcome, and only once: a second result for the same
        // call is ignored, and nothing happens before the first recordCall.
        calls.lastOrNull()?.let { if (it.ok == null) it.ok = ok }
    }

    /** Сколько вызовов уже сделано за ход. */
    val callCount: Int get() = calls.size

    /** Проверить, нужно ли остановить ход. Порядок: повторение → ошибки → лимит → скорость. */
    fun check(): BreakerVerdict =
        checkRepetition()
            .orElse { checkConsecutiveFailures() }
            .orElse { checkTotalLimit() }
            .orElse { checkRapidFire() }

    /** Если текущий вердикт — стоп, вернуть его; иначе перейти к следующей проверке. */
    private inline fun BreakerVerdict.orElse(next: () -> BreakerVerdict): BreakerVerdict =
        if (stop) this else next()

    private fun checkRepetition(): BreakerVerdict {
        // Fewer calls than maxRepetitions cannot form a full run.
        if (calls.size < config.maxRepetitions) return BreakerVerdict.CONTINUE
        val tail = calls.takeLast(config.maxRepetitions)
        val first = tail.first()
        // Arguments match only when the argsKey strings are exactly equal.
        return if (tail.all { it.toolName == first.toolName && it.argsKey == first.argsKey }) {
            BreakerVerdict(
                stop = true, reason = BreakerReason.REPETITION,
                message = "Инструмент \"${first.toolName}\" вызван ${config.maxRepetitions} раз подряд " +
                    "с теми же аргументами. Похоже на бесконечный цикл."
            )
        } else BreakerVerdict.CONTINUE
    }

    internal fun checkConsecutiveFailures(): BreakerVerdict {
        // последний «осмысленный» вызов (с уже зафиксированным исходом)
        var idx = calls.lastIndex
        // Skip trailing calls that have no outcome yet, so a freshly recorded call does not hide a
        // failure streak behind it.
        while (idx >= 0 && calls[idx].ok == null) idx--
        val last = calls.getOrNull(idx) ?: return BreakerVerdict.CONTINUE
        if (last.ok != false) return BreakerVerdict.CONTINUE
        var streak = 0
        while (idx >= 0) {
            val r = calls[idx]
            // The streak counts only back-to-back failures of the same tool; a success, another
            // tool or a call without an outcome ends it.
            if (r.ok == false && r.toolName == last.toolName) {
                streak++; idx--
            } else break
        }
        return if (streak >= config.maxConsecutiveFailures) {
            BreakerVerdict(
                stop = true, reason = BreakerReason.REPEATED_FAILURE,
                message = "Инструмент \"${last.toolName}\" не удался $streak раз подряд. " +
                    "Дальнейшие попытки бессмысленны — смени подход или скажи об этом человеку."
            )
        } else BreakerVerdict.CONTINUE
    }

    // The limit is inclusive: with the default 300, the turn stops once the 300th call is
    // recorded.
    internal fun checkTotalLimit(): BreakerVerdict =
        if (calls.size >= config.maxTotalCalls) BreakerVerdict(
            stop = true, reason = BreakerReason.TOTAL_LIMIT,
            message = "За этот ход сделано ${calls.size} вызовов инструментов — предел. " +
                "Подведи итог тем, что уже известно."
        ) else BreakerVerdict.CONTINUE

    internal fun checkRapidFire(): BreakerVerdict {
        val windowStart = clock() - config.rapidFireWindowMs
        // The window boundary is inclusive: at clock 20_000 with a 10_000 ms window, a call made
        // at 10_000 still counts.
        val inWindow = calls.count { it.at >= windowStart }
        return if (inWindow >= config.rapidFireMaxCalls) BreakerVerdict(
            stop = true, reason = BreakerReason.RAPID_FIRE,
            message = "Слишком много вызовов подряд ($inWindow за ${config.rapidFireWindowMs / 1000} с). " +
                "Остановись и подумай."
        ) else BreakerVerdict.CONTINUE
    }
}
