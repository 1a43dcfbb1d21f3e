package com.velmevo.configurator.domain.model.chat

/** Исключение-обёртка, несущее доменную ошибку чата [ChatError]. */
class ChatFailure(val error: ChatError) : Exception(error.toString())
