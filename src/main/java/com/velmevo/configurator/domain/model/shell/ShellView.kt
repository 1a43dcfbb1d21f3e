package com.velmevo.configurator.domain.model.shell

/** Раздел оболочки; None — ни один не открыт. */
enum class ShellView {
    /**
     * None means no section is open, so Back from here exits unless a drawer is open.
     */
    None,
    AppSettings,
    Account,
    DeviceManager,
    Feedback,
    Notifications,
    Chat,
}
