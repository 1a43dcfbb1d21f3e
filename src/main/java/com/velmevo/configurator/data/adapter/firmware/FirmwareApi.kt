package com.velmevo.configurator.data.adapter.firmware

/** Базовый URL сервера прошивок. */
const val FIRMWARE_BASE_URL: String = "https://firmware.example/fw"
