package com.velmevo.configurator.domain.model.feedback

/** Итог отправки отзыва: принят сервером или отложен в очередь. */
sealed interface SubmitOutcome {
    /** Принят сервером; [id] — id, выданный сервером. */
    data class Submitted(val id: String) : SubmitOutcome

    /** Сервер недоступен, отзыв в очереди; [id] — локальный id. */
    data class Queued(val id: String) : SubmitOutcome
}
