package com.velmevo.configurator.data.adapter.bridge

/**
 * Очередь ранних событий, пришедших до сигнала готовности плагина.
 *
 * До вызова markReady() события удерживаются здесь; после него offer()
 * сразу велит отправлять событие напрямую.
 *
 * Ограничена по размеру: переполнение выбрасывает старейшее событие и
 * запоминает его в lastDropped.
 *
 * Потокобезопасность: все изменяющие операции синхронизированы единым
 * мьютексом инстанса.
 */
class PendingEventQueue<T>(private val maxPending: Int = MAX_PENDING) {

	enum class Verdict { SEND_NOW, QUEUED }

	private val pending = ArrayDeque<T>()

	private var ready = false

	var lastDropped: T? = null
		private set

	val size: Int
		@Synchronized get() = pending.size

	/**
	 * Решение по входящему событию.
	 *  - SEND_NOW: плагин уже готов — вызывающий шлёт событие немедленно.
	 *  - QUEUED: событие удержано до markReady().
	 */
	@Synchronized
	fun offer(event: T): Verdict {
		if (ready) return Verdict.SEND_NOW
		// When full, the oldest event is evicted: with 64 held, the 65th offer drops the first. At
		// maxPending 0, removeFirst throws on the empty deque.
		if (pending.size >= maxPending) lastDropped = pending.removeFirst()
		pending.addLast(event)
		return Verdict.QUEUED
	}

	/**
	 * Переход в режим passthrough. Возвращает удержанные события в порядке
	 * поступления и очищает очередь. Повторный вызов возвращает пустой список.
	 */
	@Synchronized
	fun markReady(): List<T> {
		if (ready) return emptyList()
		ready = true
		// The events are copied before clear, so the returned list keeps them.
		val drained = pending.toList()
		pending.clear()
		return drained
	}

	/** Очищает только очередь, флаг готовности не меняется. */
	@Synchronized
	fun clear() {
		// Once ready, offer never queues anything, so this only has an effect before markReady().
		pending.clear()
	}

	private companion object {
		const val MAX_PENDING = 64
	}
}
