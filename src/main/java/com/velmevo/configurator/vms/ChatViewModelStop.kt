package com.velmevo.configurator.vms

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.update

/**
 * Отменяет текущий ход и дожидается его завершения; если за это время
 * начался новый ход (сменился [turnToken]), состояние не трогается.
 */
private suspend fun ChatViewModel.cancelAndReset(cancelled: Job?, token: Long) {
    // Joining first lets the cancelled turn finish its last state updates before the reset below
    // overwrites them.
    if (cancelled != null) cancelled.cancelAndJoin()
    if (token != turnToken) return
    restore()
    _state.update { it.copy(busy = false, streaming = "", tools = emptyList()) }
}
