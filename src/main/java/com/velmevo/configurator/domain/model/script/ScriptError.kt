package com.velmevo.configurator.domain.model.script

/**
 * Ошибки заливки/стирания скриптов.
 */
sealed class ScriptError(message: String) : Exception(message) {

    /** Прибор не подключён. */
    data object NotConnected :
        ScriptError("прибор не подключён")

    /** Текущий канал связи не позволяет заливать скрипты. */
    data object TransportUnsupported :
        ScriptError("заливка скрипта возможна только по проводу и Bluetooth")

    /** Прибор не поддерживает загрузку алгоритмов. */
    data object UnsupportedByDevice :
        ScriptError("прибор не поддерживает загрузку алгоритмов")

    /** Прибор не ответил на шаге протокола. */
    data class NoResponse(val step: String) :
        ScriptError("прибор не ответил на шаге «$step»")

    /** Прибор явно отказал в приёме куска. */
    data class ChunkRejected(val offset: Int, val response: String) :
        ScriptError("прибор отклонил кусок со смещения $offset: $response")

    /** Скрипт не удалось стереть. */
    data class ClearFailed(val script: String) :
        ScriptError("скрипт «$script» не стёрт")

    /** Файл скрипта пуст. */
    data object EmptyBinary :
        ScriptError("файл скрипта пуст")
}
