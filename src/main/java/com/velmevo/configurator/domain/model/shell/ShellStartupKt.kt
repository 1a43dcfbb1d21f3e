@file:JvmName("ShellStartupKt")

package com.velmevo.configurator.domain.model.shell

/** Раздел, открытый при запуске. */
val STARTUP_SHELL_VIEW: ShellView = ShellView.DeviceManager

/** «Назад»: открыта панель → закрыть; открыт раздел и это не startup-view → покинуть его. Иначе → выход. */
fun shellBackAction(
    drawerOpen: Boolean,
    shellView: ShellView,
    atStartupView: Boolean,
): ShellBackAction = when {
    // An open drawer wins over everything, even on the startup view.
    drawerOpen -> ShellBackAction.CloseDrawer
    // None or the startup view falls through to ExitApp rather than leaving a section.
    shellView != ShellView.None && !atStartupView -> ShellBackAction.LeaveShellView
    else -> ShellBackAction.ExitApp
}
