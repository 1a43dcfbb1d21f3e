package com.velmevo.configurator.data.adapter.transport.usb

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/** Action широковещательного ответа на запрос разрешения USB; интент адресован только своему пакету. */
private const val ACTION_PERMISSION = "com.velmevo.configurator.USB_PERMISSION"

/** Период опроса разрешения USB, пока не пришёл широковещательный ответ. */
const val PERMISSION_POLL_MS = 500L

/** Крайний тайм-аут ожидания разрешения USB. */
private const val PERMISSION_TIMEOUT_MS = 60_000L


/**
 * Гарантирует разрешение на доступ к [device]. Диалог запрашивается, только если [canAsk] вернул true.
 * Возвращает true, если разрешение выдано.
 */
suspend fun ensureUsbPermission(
    context: Context,
    usbManager: UsbManager,
    device: UsbDevice,
    canAsk: () -> Boolean,
): Boolean {
    // An existing permission returns at once, with no receiver registered and no dialog shown.
    if (usbManager.hasPermission(device)) return true
    // Devices are matched by name, because the broadcast carries its own UsbDevice object,
    // compared here only through deviceName.
    return awaitUsbPermission(
        deviceKey = device.deviceName,
        timeoutMs = PERMISSION_TIMEOUT_MS,
        probe = {
            val current = usbManager.deviceList[device.deviceName]
            when {
                // An unplugged device ends the wait with false instead of running to the timeout.
                current == null -> UsbAccess.GONE
                usbManager.hasPermission(current) -> UsbAccess.GRANTED
                else -> UsbAccess.PENDING
            }
        },
        subscribe = { onAnswer ->
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.action != ACTION_PERMISSION) return
                    val answeredDevice = IntentCompat.getParcelableExtra(
                        intent,
                        UsbManager.EXTRA_DEVICE,
                        UsbDevice::class.java,
                    )
                    // An intent without a device gives a null key, which never equals deviceKey,
                    // so the intent is ignored.
                    onAnswer(answeredDevice?.deviceName, intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                }
            }
            ContextCompat.registerReceiver(
                context,
                receiver,
                IntentFilter(ACTION_PERMISSION),
                ContextCompat.RECEIVER_NOT_EXPORTED,
            )
            AutoCloseable { runCatching { context.unregisterReceiver(receiver) } }
        },
        request = {
            if (!canAsk()) return@awaitUsbPermission false
            val pending = PendingIntent.getBroadcast(
                context,
                0,
                Intent(ACTION_PERMISSION).setPackage(context.packageName),
                PendingIntent.FLAG_MUTABLE,
            )
            usbManager.requestPermission(device, pending)
            true
        },
    )
}

/**
 * Ждёт ответ на запрос разрешения USB для [deviceKey] не дольше [timeoutMs] мс.
 * Состояние читается через [probe]; [subscribe] подписывается на широковещательный ответ,
 * [request] показывает диалог (true — запрос отправлен). По тайм-ауту возвращает false.
 */
suspend fun awaitUsbPermission(
    deviceKey: String,
    timeoutMs: Long,
    probe: () -> UsbAccess,
    subscribe: ((broadcastKey: String?, granted: Boolean) -> Unit) -> AutoCloseable,
    request: () -> Boolean,
): Boolean {
    val answer = CompletableDeferred<Boolean>()
    // The receiver is registered before any request, so a quick answer cannot arrive unheard. Only
    // the first matching answer counts; later complete calls are ignored.
    val subscription = subscribe { broadcastKey, granted ->
        if (broadcastKey == deviceKey) answer.complete(granted)
    }
    return try {
        // A timeout gives null, reported as no permission. 60_000 / 500 allows about 120 polling
        // rounds.
        withTimeoutOrNull(timeoutMs) { pollUntilAnswered(answer, probe, request) } ?: false
    } finally {
        // A failure to unsubscribe is swallowed so it cannot replace the result.
        runCatching { subscription.close() }
    }
}

/**
 * Опрашивает [probe] каждые [PERMISSION_POLL_MS] мс, пока не будет [UsbAccess.GRANTED] или [UsbAccess.GONE]
 * либо не придёт [answer]. Диалог через [request] запрашивается, пока он не будет отправлен.
 */
private suspend fun pollUntilAnswered(
    answer: CompletableDeferred<Boolean>,
    probe: () -> UsbAccess,
    request: () -> Boolean,
): Boolean {
    var dialogShown = false
    while (true) {
        when (probe()) {
            UsbAccess.GRANTED -> return true
            UsbAccess.GONE -> return false
            UsbAccess.PENDING -> {
                // A false result, such as when canAsk refuses, leads to another try on the next
                // round.
                if (!dialogShown) dialogShown = request()
                // Waiting at most one period lets a grant that arrives without a broadcast still
                // be caught by the next probe.
                withTimeoutOrNull(PERMISSION_POLL_MS) { answer.await() }?.let { return it }
            }
        }
    }
}
