package com.velmevo.configurator.domain.model.device

/** Действие с сохранённым паролем по результату подключения. */
enum class PasswordMemory {
    /** Сохранить пароль. */
    Save,

    /** Забыть сохранённый пароль. */
    Forget,

    /** Ничего не менять. */
    Keep
}
