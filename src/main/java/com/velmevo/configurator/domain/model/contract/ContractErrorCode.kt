package com.velmevo.configurator.domain.model.contract

/** The closed set of contract error codes. */
enum class ContractErrorCode {
    /** Invalid arguments or result. */
    VALIDATION,

    /** No host handler bound to the channel. */
    UNKNOWN_CHANNEL,

    /** The operation is not available on this host. */
    CAPABILITY_UNAVAILABLE,

    /** Missing permission. */
    PERMISSION_DENIED,

    /** Plugin and host version incompatible. */
    VERSION_MISMATCH,

    /** The host failed to complete the operation. */
    HOST,

    /** The operation could not be delivered across the transport. */
    TRANSPORT,
}
