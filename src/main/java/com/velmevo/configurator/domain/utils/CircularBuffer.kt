/*
 * A fixed-capacity ring that keeps the newest maxSize items and overwrites the oldest once full.
 * Every method is synchronized on the instance, so adds and reads can come from different threads.
 */
package com.velmevo.configurator.domain.utils

import kotlin.math.min

class CircularBuffer<T>(val maxSize: Int) {
    private val data = arrayOfNulls<Any>(maxSize)
    private var head = 0
    private var count = 0

    @Synchronized
    fun add(item: T) {
        // This is the slot after the newest item. When the ring is full it equals head, so the
        // oldest item is overwritten and head moves on, e.g. maxSize 3, head 1, count 3 writes
        // slot 1.
        val tail = (head + count) % maxSize
        data[tail] = item
        if (count == maxSize) {
            head = (head + 1) % maxSize
        } else {
            count++
        }
    }

    @Synchronized
    fun getAll(): List<T> {
        return getRange(0, count)
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun getRange(offset: Int, limit: Int): List<T> {
        if (offset >= count) return emptyList()
        // offset counts from the oldest item, and limit is capped at the number of items that
        // remain.
        val size = min(limit, count - offset)
        return ArrayList<T>(size).apply {
            for (i in 0 until size) {
                add(data[(head + offset + i) % maxSize] as T)
            }
        }
    }

    @Synchronized
    fun clear() {
        head = 0
        count = 0
    }

    @Synchronized
    fun size(): Int = count
}
