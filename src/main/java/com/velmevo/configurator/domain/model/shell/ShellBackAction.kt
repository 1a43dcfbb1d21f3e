package com.velmevo.configurator.domain.model.shell

/**
 * shellBackAction picks these in priority order: drawer, then view, then exit.
 */
enum class ShellBackAction {
    /** Закрыть выехавшую панель. */
    CloseDrawer,

    /** Покинуть открытый раздел оболочки. */
    LeaveShellView,

    /**
     * Выйти из приложения — см. [shellBackAction].
     */
    ExitApp,
}
