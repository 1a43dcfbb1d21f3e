package com.velmevo.configurator.domain.model.chat

/**
 * Роль автора сообщения в чате.
 */
enum class Role { SYSTEM, USER, ASSISTANT, TOOL }
