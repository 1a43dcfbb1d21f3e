/*
 * Plain JVM tests of FlushFeedbackQueue's delivery rules, run against in-memory objects declared
 * in the class. The clock is the mutable now, read through TimeSource on each call, so a test
 * moves time by assigning it. Each submit is recorded in sent and answered from replies. The queue
 * is an insertion-ordered map keyed by entry id. The session is a state flow plus a tokens field.
 * Each flush call returns how many items it delivered.
 */
package com.velmevo.configurator.accounts

import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.model.auth.AuthTokens
import com.velmevo.configurator.domain.model.auth.AuthUser
import com.velmevo.configurator.domain.model.feedback.FeedbackApiException
import com.velmevo.configurator.domain.model.feedback.FeedbackAttachment
import com.velmevo.configurator.domain.model.feedback.FeedbackCategory
import com.velmevo.configurator.domain.model.feedback.FeedbackComment
import com.velmevo.configurator.domain.model.feedback.FeedbackEntry
import com.velmevo.configurator.domain.model.feedback.LogUpload
import com.velmevo.configurator.domain.model.feedback.MyFeedbackPage
import com.velmevo.configurator.domain.model.feedback.QueuedFeedback
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.port.feedback.FeedbackApi
import com.velmevo.configurator.domain.port.feedback.FeedbackQueue
import com.velmevo.configurator.domain.port.feedback.SubmitAuth
import com.velmevo.configurator.testing.QuietLog
import com.velmevo.configurator.domain.usecase.auth.TimeSource
import com.velmevo.configurator.domain.usecase.feedback.FlushFeedbackQueue
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** FlushFeedbackQueue's rules (no Android in it): backoff, retry limit, TTL, 401 and owner. */
class FeedbackQueueRulesTest {

    /**
     * A fixed epoch-millisecond start, large enough that subtracting 30 days stays positive.
     */
    private var now = 1_000_000_000L
    /**
     * getValue throws for an id without a reply, so a send the test did not plan for fails the
     * test.
     */
    private val replies = mutableMapOf<String, Result<String>>()
    private val sent = mutableListOf<Pair<String, SubmitAuth>>()
    /**
     * Keyed by entry id, so update overwrites the item in place and keeps its position in the
     * order.
     */
    private val items = linkedMapOf<String, QueuedFeedback>()
    private val state = MutableStateFlow<AuthState>(AuthState.Unauthenticated)
    private var tokens: AuthTokens? = null

    private val api = object : FeedbackApi {
        override suspend fun submit(entry: FeedbackEntry, auth: SubmitAuth): Result<String> {
            sent += entry.id to auth
            return replies.getValue(entry.id)
        }
        // FlushFeedbackQueue must call only submit; any other API call throws and fails the test.
        override suspend fun listMine(limit: Int, offset: Int): Result<MyFeedbackPage> = error("unused")
        override suspend fun listComments(feedbackId: String): Result<List<FeedbackComment>> = error("unused")
        override suspend fun postComment(feedbackId: String, body: String): Result<FeedbackComment> = error("unused")
        override suspend fun listAttachments(feedbackId: String): Result<List<FeedbackAttachment>> = error("unused")
        override suspend fun uploadScreenshot(feedbackId: String, filename: String, bytes: ByteArray, commentId: String?) = error("unused")
        override suspend fun uploadLog(feedbackId: String, upload: LogUpload, commentId: String?) = error("unused")
        override suspend fun getAttachment(feedbackId: String, attachmentId: String): Result<ByteArray> = error("unused")
    }
    private val queue = object : FeedbackQueue {
        override suspend fun enqueue(item: QueuedFeedback) { items[item.entry.id] = item }
        override suspend fun all() = items.values.toList()
        override suspend fun remove(id: String) { items.remove(id) }
        override suspend fun update(item: QueuedFeedback) { items[item.entry.id] = item }
    }
    private val session = object : AuthSession {
        override val state = this@FeedbackQueueRulesTest.state
        override fun tokens() = this@FeedbackQueueRulesTest.tokens
        override fun update(state: AuthState, tokens: AuthTokens?) {
            this@FeedbackQueueRulesTest.state.value = state
            this@FeedbackQueueRulesTest.tokens = tokens
        }
    }
    private val log = QuietLog
    /**
     * The TimeSource lambda reads now on every call, so later assignments take effect without
     * rebuilding flush.
     */
    private val flush = FlushFeedbackQueue(api, queue, session, TimeSource { now }, log)

    /**
     * Puts the item straight into items, bypassing enqueue. createdAt and the queue time are the
     * same value.
     */
    private fun queued(id: String, owner: String? = null, queuedAt: Long = now) =
        QueuedFeedback(FeedbackEntry(id, FeedbackCategory.BUG, "text $id", createdAt = queuedAt), queuedAt, ownerSub = owner)
            .also { items[id] = it }

    @Test
    fun failedDeliveryBacksOffDoublingUpToFiveMinutesAndGivesUpAfterTenTries() = runBlocking {
        queued("a")
        replies["a"] = Result.failure(FeedbackApiException(503, "down"))
        val waits = mutableListOf<Long>()
        repeat(10) {
            // A 503 delivers nothing, so flush returns 0, and the item stays queued with a later
            // nextAttemptAt.
            assertEquals(0, flush())
            val item = items.getValue("a")
            waits += item.nextAttemptAt - now
            // Not due yet: no attempt.
            now = item.nextAttemptAt - 1
            flush()
            now = item.nextAttemptAt
        }
        // The wait doubles from 2 s: 2 000 × 2^7 = 256 000 on the eighth try. The ninth would be
        // 512 000, so it is capped at 300 000.
        assertEquals(listOf(2_000L, 4_000, 8_000, 16_000, 32_000, 64_000, 128_000, 256_000, 300_000, 300_000), waits)
        // Exactly ten sends shows that none of the early flushes sent anything.
        assertEquals(10, sent.size)
        // The eleventh pass drops it without sending.
        flush()
        assertTrue(items.isEmpty())
        assertEquals(10, sent.size)
    }

    @Test
    fun expiredItemsAreDroppedAndUnauthorizedOrForeignOnesWait() = runBlocking {
        // One day in milliseconds; 30 days is the age limit being tested.
        val day = 24 * 60 * 60 * 1000L
        // One millisecond past 30 days is dropped, while exactly 30 days old is still sent, so the
        // limit includes its end.
        queued("old", queuedAt = now - 30 * day - 1)
        queued("month", queuedAt = now - 30 * day).also { replies["month"] = Result.success("srv-month") }
        queued("mine", owner = "sub-1")
        replies["mine"] = Result.failure(FeedbackApiException(401, "expired"))

        // Signed out: the owner's item waits untouched; the expired one goes; the 30-day-old one is sent.
        assertEquals(1, flush())
        assertEquals(setOf("mine"), items.keys)
        assertEquals(listOf("month"), sent.map { it.first })

        // Another user signed in: still waits.
        session.update(AuthState.Authenticated(user("sub-2")), AuthTokens("tok-2", "r", now + day, now + day))
        flush()
        // A different user's session does not send the item, so the send count stays at 1.
        assertEquals(1, sent.size)

        // Its owner: sent with a snapshot of the owner's token; a 401 keeps it without counting a try.
        session.update(AuthState.Authenticated(user("sub-1")), AuthTokens("tok-1", "r", now + day, now + day))
        flush()
        // The submit carries the owner's own access token and sub, taken when the send was made.
        assertEquals(SubmitAuth.Snapshot("tok-1", "sub-1"), sent.last().second)
        // A 401 is not counted as a failed try: retryCount stays 0 and nextAttemptAt stays 0, so
        // the next flush sends again at once.
        assertEquals(0, items.getValue("mine").retryCount)
        assertEquals(0L, items.getValue("mine").nextAttemptAt)
        replies["mine"] = Result.success("srv-mine")
        // The retry delivers it, so the count is 1 and the queue is left empty.
        assertEquals(1, flush())
        assertTrue(items.isEmpty())
    }

    /**
     * Only the sub differs between users in these tests; the other fields are fixed.
     */
    private fun user(sub: String) = AuthUser(sub, "c", "u", "e", "n", "g", "f", emptyList())
}
