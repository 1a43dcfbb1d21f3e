/*
 * Orders chat sessions ascending by createdAt, so earlier-created sessions come first.
 */
package com.velmevo.configurator.vms

import com.velmevo.configurator.domain.model.chat.ChatSession

/**
 * Сортирует сессии по времени создания (`createdAt`).
 */
private class SessionsByCreatedAtComparator : Comparator<ChatSession> {
    /**
     * compareValues returns a negative number when a's createdAt is earlier, and places null
     * values first.
     */
    override fun compare(a: ChatSession, b: ChatSession): Int =
        compareValues(a.createdAt, b.createdAt)
}
