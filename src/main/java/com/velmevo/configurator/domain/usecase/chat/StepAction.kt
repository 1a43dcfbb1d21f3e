package com.velmevo.configurator.domain.usecase.chat

import com.velmevo.configurator.domain.model.chat.FinishReason
import com.velmevo.configurator.domain.model.chat.ToolCall

/**
 * Допустимые решения цикла по итогам одного круга — **закрытый** набор.
 */
internal sealed interface StepAction {

    /** Вернуть модели результаты инструментов ([ToolExecution.answers]) и сделать ещё один круг. */
    data class ExecuteTools(val calls: List<ToolCall>) : StepAction

    /** Штатное завершение: модель более не зовёт инструменты. */
    data class Done(val reason: FinishReason) : StepAction

    /** Сработал предохранитель: прекратить (см. [BreakerReason]). */
    data class Stopped(val reason: BreakerReason, val message: String) : StepAction

    /** Пользователь отменил. */
    data object Interrupted : StepAction
}
