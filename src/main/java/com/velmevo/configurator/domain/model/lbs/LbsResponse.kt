/*
 * Result envelope keyed by ok: success fills only value, failure fills error, code string and
 * optional status code.
 */
package com.velmevo.configurator.domain.model.lbs

data class LbsResponse(
    val ok: Boolean,
    val value: Any? = null,
    val error: String? = null,
    val code: String? = null,
    val statusCode: Int? = null
) {
    companion object {
        /**
         * Leaves error, code and statusCode null; value may itself be null.
         */
        fun success(value: Any?) = LbsResponse(ok = true, value = value)
        /**
         * Stores errorCode.value rather than the enum; statusCode defaults to null.
         */
        fun failure(error: String, errorCode: LbsErrorCode, statusCode: Int? = null) =
            LbsResponse(ok = false, error = error, code = errorCode.value, statusCode = statusCode)
    }
}
