package com.velmevo.configurator.domain.model.remote

/** Error codes for the remote API. */
enum class RemoteErrorCode {
    /**
     * Reordering these entries changes their ordinal values and compareTo order.
     */
    AUTH_REQUIRED,

    NOT_FOUND,

    HTTP_ERROR,

    NETWORK_ERROR,

    TIMEOUT,

    UNKNOWN_ERROR,
}
