package com.velmevo.configurator.domain.model.contract

/**
 * A coded contract error carried across the plugin boundary. Callers react to [code];
 * [message] is the fixed text for that code.
 */
data class ContractError(
    val code: ContractErrorCode,
    /** The operation that failed, when known. */
    val operationId: String? = null,
    /** A diagnostic correlation id, when one was recorded. */
    val diagnosticId: String? = null,
) {
    /** The canonical message for this code. */
    val message: String get() = MESSAGES.getValue(code)

    /**
     * message is a getter, not a constructor property, so it stays out of equals, hashCode and
     * copy.
     */
    companion object {
        // Every ContractErrorCode needs an entry. getValue throws NoSuchElementException for a
        // missing code, so message would throw.
        private val MESSAGES: Map<ContractErrorCode, String> = mapOf(
            ContractErrorCode.VALIDATION to "Operation arguments or result failed contract validation.",
            ContractErrorCode.UNKNOWN_CHANNEL to "No host handler is bound to this channel.",
            ContractErrorCode.CAPABILITY_UNAVAILABLE to "This operation is not available on the current host.",
            ContractErrorCode.PERMISSION_DENIED to "The plugin lacks permission for this operation.",
            ContractErrorCode.VERSION_MISMATCH to "Plugin contract version is incompatible with the host.",
            ContractErrorCode.HOST to "The host handler failed to complete the operation.",
            ContractErrorCode.TRANSPORT to "The operation could not be delivered across the transport.",
        )
    }
}
