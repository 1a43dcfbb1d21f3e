package com.velmevo.configurator.domain.port.script

/**
 * Приёмник прогресса передачи скрипта.
 */
interface ScriptProgressSink {
    /**
     * Counts are Int, so one script transfer cannot exceed Int.MAX_VALUE bytes.
     */
    fun emit(scriptName: String, bytesTransferred: Int, totalBytes: Int)
}
