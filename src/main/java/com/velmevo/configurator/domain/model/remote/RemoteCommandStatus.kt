package com.velmevo.configurator.domain.model.remote

/**
 * The numeric status values a remote command can report.
 */
enum class RemoteCommandStatus(val code: Int) {
    RECEIVE_FOR_EXEC(1),
    WAITING_EXEC(2),
    CANCEL_BY_USER(3),
    SEND_TO_DEVICE(4),
    EXECUTE_ON_DEVICE(5),
    EXECUTE_ERR(6),
    COMPLETE_BY_TIMEOUT(7),
    DEVICE_NOT_RESPONSE(8),
    BLOCK_FOR_EXEC(9),
    CANCELLED_BY_TTL(10);

    /**
     * True only for EXECUTE_ON_DEVICE -- the single success outcome. Every other status,
     * including the [isFailure] set, is non-success.
     */
    val isSuccess: Boolean get() = this == EXECUTE_ON_DEVICE

    /**
     * True for the failure statuses: CANCEL_BY_USER, EXECUTE_ERR, COMPLETE_BY_TIMEOUT,
     * DEVICE_NOT_RESPONSE, BLOCK_FOR_EXEC, CANCELLED_BY_TTL.
     */
    val isFailure: Boolean get() = this in setOf(
        CANCEL_BY_USER, EXECUTE_ERR, COMPLETE_BY_TIMEOUT,
        DEVICE_NOT_RESPONSE, BLOCK_FOR_EXEC, CANCELLED_BY_TTL,
    )

    /**
     * Only RECEIVE_FOR_EXEC, WAITING_EXEC and SEND_TO_DEVICE are non-terminal; a new status stays
     * non-terminal until added to isSuccess or isFailure.
     */
    val isTerminal: Boolean get() = isSuccess || isFailure

    companion object {
        /**
         * An unknown code yields null rather than throwing.
         */
        fun fromCode(code: Int): RemoteCommandStatus? = entries.firstOrNull { it.code == code }
    }
}
