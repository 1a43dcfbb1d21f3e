package com.velmevo.configurator.data.adapter.transport.usb

/** Состояние разрешения USB для устройства: [GRANTED] — доступ есть, [GONE] — устройство отключено, [PENDING] — ответа ещё нет. */
enum class UsbAccess { GRANTED, GONE, PENDING }
