/*
 * Submits a Rating, with an optional note, for one request id.
 */
package com.velmevo.configurator.domain.port.chat

import com.velmevo.configurator.domain.model.chat.Rating

interface ChatRatings {
    suspend fun rate(requestId: String, rating: Rating, note: String?): Result<Unit>
}
