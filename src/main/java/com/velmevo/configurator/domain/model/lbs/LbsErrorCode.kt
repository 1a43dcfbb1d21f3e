/*
 * Error categories that LbsResponse.failure records in its code field.
 */
package com.velmevo.configurator.domain.model.lbs

/**
 * Each value string matches its constant's name exactly.
 */
enum class LbsErrorCode(val value: String) {
    AUTH_REQUIRED("AUTH_REQUIRED"),
    NOT_FOUND("NOT_FOUND"),
    VALIDATION_ERROR("VALIDATION_ERROR"),
    HTTP_ERROR("HTTP_ERROR"),
    NETWORK_ERROR("NETWORK_ERROR"),
    TIMEOUT("TIMEOUT"),
    UNKNOWN_ERROR("UNKNOWN_ERROR")
}
