package com.velmevo.configurator.domain.usecase.chat.tools

/** Reply used when the command catalog is empty because no device is connected. */
private const val EMPTY_CATALOG =
    "Справочник команд пуст: прибор не подключён, поэтому неизвестно, какие " +
        "команды он понимает. Попроси человека подключить прибор и НЕ угадывай " +
        "названия команд."
