package com.velmevo.configurator.data.adapter.firmware

/** Базовый URL сервера прошивок. */
const val FIRMWARE_BASE_URL: String = "https://firmware.example/fw"

/** Базовый URL каталога прошивок. */
const val FIRMWARE_CATALOG_URL: String = "https://firmware-catalog.example/fw"
