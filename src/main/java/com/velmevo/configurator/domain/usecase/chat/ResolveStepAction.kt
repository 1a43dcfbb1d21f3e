package com.velmevo.configurator.domain.usecase.chat

import com.velmevo.configurator.domain.model.chat.FinishReason
import com.velmevo.configurator.domain.model.chat.ToolCall

/**
 * Decides what the interactive loop does with one finished model step.
 *
 * Interruption wins over everything, then a stopping breaker verdict, then pending tool calls;
 * otherwise the turn is done with the model's finish reason.
 */
object ResolveStepAction {

    internal operator fun invoke(
        interrupted: Boolean,
        breaker: BreakerVerdict,
        calls: List<ToolCall>,
        finishReason: FinishReason,
    ): StepAction = when {
        interrupted -> StepAction.Interrupted
        // A stop without a reason is reported as TOTAL_LIMIT with an empty message.
        breaker.stop -> StepAction.Stopped(breaker.reason ?: BreakerReason.TOTAL_LIMIT, breaker.message.orEmpty())
        // Reached only when neither interrupted nor stopped, so pending calls are dropped in those
        // cases.
        calls.isNotEmpty() -> StepAction.ExecuteTools(calls)
        else -> StepAction.Done(finishReason)
    }
}
