package com.velmevo.configurator.data.adapter.bridge

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView

import com.velmevo.configurator.domain.repository.adapter.bridge.CallbackRegistryRepository

import java.util.concurrent.ConcurrentHashMap

/**
 * Карта ожидающих ответа вызовов плагина.
 *
 * Ответы и ошибки передаются в WebView через `window.__bridge_resolve` / `window.__bridge_reject`
 * на главном потоке. После [disposeAll] ничего не доставляется.
 */
class JsCallbackDispatcher(
    private val webView: WebView,
    private val pluginId: String,
) : CallbackRegistryRepository {

    /**
     * The value is the registration time in milliseconds, which cleanup compares against its
     * cutoff.
     */
    private val pending = ConcurrentHashMap<String, Long>() // callbackId -> время регистрации
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var disposed = false

    override fun registerPending(callbackId: String) {
        pending[callbackId] = System.currentTimeMillis()
    }

    override fun pendingCount(): Int = pending.size

    /** Передаёт результат вызова в JS, разрешая Promise. */
    override fun resolve(callbackId: String, resultJson: String) {
        if (disposed) return
        pending.remove(callbackId)
        Log.d(TAG, "$pluginId: ответ $callbackId (осталось ${pending.size})")
        // resultJson goes in as a quoted JS string, so the page receives text and parses it
        // itself.
        evaluate("window.__bridge_resolve(${jsLiteral(callbackId)}, ${jsLiteral(resultJson)})")
    }

    /** Отклоняет Promise с ошибкой TRANSPORT. */
    override fun reject(callbackId: String, error: Exception) {
        if (disposed) return
        pending.remove(callbackId)
        // The exception's details are not forwarded. JS only ever sees the TRANSPORT code.
        val json = """{"code":"TRANSPORT"}"""
        evaluate("window.__bridge_reject(${jsLiteral(callbackId)}, ${jsLiteral(json)})")
    }

    /**
     * Удаляет вызовы, ожидающие ответа дольше [STALE_AFTER_MS].
     * Возвращает количество удалённых.
     */
    override fun cleanup(): Int {
        // Example: at now = 100_000 the cutoff is 70_000, and entries registered before it are
        // dropped. Nothing is sent to JS for them.
        val cutoff = System.currentTimeMillis() - STALE_AFTER_MS
        var dropped = 0
        pending.entries.removeIf { (_, registeredAt) ->
            if (registeredAt < cutoff) {
                dropped++
                true
            } else false
        }
        return dropped
    }

    /** Закрывает диспетчер и забывает все ожидающие вызовы. */
    override fun disposeAll() {
        disposed = true
        pending.clear()
    }

    private fun evaluate(script: String) {
        mainHandler.post {
            // Checked again on the main thread, because disposeAll may run after the post but
            // before the script executes.
            if (!disposed) webView.evaluateJavascript(script, null)
        }
    }

    private companion object {
        const val TAG = "JsCallbackDispatcher"
        const val STALE_AFTER_MS = 30_000L
    }
}
