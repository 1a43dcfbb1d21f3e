package com.velmevo.configurator.domain.model.auth

/**
 * Неверные логин или пароль (`invalid_grant`). Подкласс [AuthenticationException]; без описания
 * сервера несёт общий текст, чтобы в [AuthState.Error] попало непустое сообщение.
 */
class InvalidCredentialsException(message: String? = null) :
    AuthenticationException(message ?: "Неверный логин или пароль")
