package com.velmevo.configurator.data.repositoryImpl.ble

/**
 * UUID СЕРВИСА GS DEVICE
 */
const val GS_DEVICE_SERVICE: String = "0000a441-0000-1000-8000-00805f9b34fb"

/**
 * UUID СЕРВИСА GS SPS
 */
const val GS_SPS_SERVICE: String = "0783b03e-8535-b5a0-7140-a304d2495cb7"
/**
 * The three characteristic UUIDs share the GS_SPS_SERVICE prefix and differ only in the last hex
 * digit.
 */
const val GS_SPS_SERVER_RX: String = "0783b03e-8535-b5a0-7140-a304d2495cba"
const val GS_SPS_SERVER_TX: String = "0783b03e-8535-b5a0-7140-a304d2495cb8"
const val GS_SPS_FLOW_CTRL: String = "0783b03e-8535-b5a0-7140-a304d2495cb9"
/**
 * Standard Bluetooth Client Characteristic Configuration descriptor (0x2902), written to turn
 * notifications on.
 */
const val CCC_DESCRIPTOR_UUID: String = "00002902-0000-1000-8000-00805f9b34fb"

/**
 * код производителя
 */
const val VELMEVO_COMPANY_ID: Int = 0xFFFF

/**
 * максимальное количество передаваемых байт чанком
 */
const val BT_PKG_MAX_SIZE: Int = 229

/**
 * Размер MTU
 */
const val BT_MTU_SIZE: Int = 250
