package com.velmevo.configurator.domain.model.chat

/**
 * User-rating для ассистентского сообщения.
 */
enum class Rating { GOOD, BAD }
