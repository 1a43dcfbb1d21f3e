package com.velmevo.configurator.data.adapter.bridge

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView

import com.velmevo.configurator.domain.repository.adapter.bridge.EventBridgeDispatcherRepository
import com.velmevo.configurator.domain.repository.gson.GsonRepository

/**
 * Передаёт события в WebView через `window.__bridge_emit`.
 *
 * До готовности страницы события копятся в [PendingEventQueue] и доставляются в [markReady].
 * После [dispose] события не доставляются.
 */
class JsEventEmitter(
    private val webView: WebView,
    private val gson: GsonRepository,
) : EventBridgeDispatcherRepository {

    /** Событие с уже сериализованными аргументами. */
    private data class Event(val channel: String, val json: String)

    private val queue = PendingEventQueue<Event>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var disposed = false

    /** Событие с одним аргументом. */
    override fun emit(channel: String, data: Any?) = emitAll(channel, listOf(data))

    /** Аргументы события сериализуются в один JSON-массив. */
    override fun emitAll(channel: String, args: List<Any?>) {
        if (disposed) return
        // Arguments are serialized now, so later changes to them do not alter a queued event.
        val event = Event(channel, gson.toWireJson(args))
        when (queue.offer(event)) {
            PendingEventQueue.Verdict.SEND_NOW -> deliver(event)
            PendingEventQueue.Verdict.QUEUED -> {
                // A non-null lastDropped means the pre-ready queue discarded an event.
                queue.lastDropped?.let { Log.w(TAG, "очередь до готовности переполнена, потеряно ${it.channel}") }
                Log.d(TAG, "отложено до готовности: ${event.channel}")
            }
        }
    }

    /** Помечает страницу готовой и доставляет накопленные события по порядку. */
    fun markReady() {
        val accumulated = queue.markReady()
        if (accumulated.isNotEmpty()) Log.d(TAG, "доставляю накопленное: ${accumulated.size} событий")
        // All posts go through one main-thread handler, so accumulated events reach the page in
        // queue order.
        accumulated.forEach(::deliver)
    }

    override fun dispose() {
        disposed = true
        queue.clear()
    }

    private fun deliver(event: Event) {
        // Both the channel and the payload go in as quoted JS strings. The page parses the
        // payload.
        val script = "window.__bridge_emit(${jsLiteral(event.channel)}, ${jsLiteral(event.json)})"
        mainHandler.post {
            // dispose can run between the post and its execution, so the flag is checked again
            // here.
            if (disposed) return@post
            Log.d(TAG, "emit ${event.channel} (${event.json.length} символов)")
            webView.evaluateJavascript(script, null)
        }
    }

    private companion object {
        const val TAG = "JsEventEmitter"
    }
}
