package com.velmevo.configurator.domain.model.remote

/**
 * Результат удалённой операции: значение при успехе либо текст и код ошибки.
 */
data class RemoteResponse<T>(
    val ok: Boolean,
    val value: T? = null,
    val error: String? = null,
    val code: RemoteErrorCode? = null,
    /** Код статуса ответа, если известен. */
    val statusCode: Int? = null,
) {
    companion object {
        /**
         * ok, not value, marks success: T may be nullable, so success(null) is allowed.
         */
        fun <T> success(value: T) = RemoteResponse(ok = true, value = value)

        /**
         * A failure always has a message and code, value stays null.
         */
        fun <T> failure(
            error: String,
            code: RemoteErrorCode,
            statusCode: Int? = null,
        ) = RemoteResponse<T>(ok = false, error = error, code = code, statusCode = statusCode)
    }
}
