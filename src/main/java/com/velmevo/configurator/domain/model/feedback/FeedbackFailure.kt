package com.velmevo.configurator.domain.model.feedback

/**
 * Исключение-обёртка над [FeedbackProblem]; сообщение — имя проблемы.
 */
class FeedbackFailure(val problem: FeedbackProblem) : Exception(problem.name)
