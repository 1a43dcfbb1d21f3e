// Stands in for the feedback backend: intake with attachments, and each user's own feedback with comments and files.
package com.velmevo.configurator.standin.shared

import com.google.gson.JsonObject
import java.util.Base64
import java.util.UUID

/** A stored attachment, as the backend keeps it. */
data class StoredAttachment(
    val id: String,
    val kind: String,
    val filename: String,
    val mime: String?,
    val commentId: String?,
    val bytes: ByteArray,
    val uncompressedSize: Long?,
    val createdAt: Long,
)

/** A comment on a feedback: [authorRole] is `user` or `support`. */
data class StoredComment(val id: String, val body: String, val authorRole: String, val createdAt: Long)

/** A feedback as received; [ownerSub] is null for an anonymous one, [body] is the JSON the app sent. */
data class StoredFeedback(
    val id: String,
    val shortId: String,
    val idempotencyKey: String,
    val ownerSub: String?,
    val category: String,
    val text: String,
    val status: String,
    val createdAt: Long,
    val body: JsonObject,
    val comments: List<StoredComment>,
    val attachments: List<StoredAttachment>,
)

internal class StandInFeedback(private val auth: StandInAuth, private val clock: () -> Long) {

    private class Entry(
        val id: String,
        val shortId: String,
        val key: String,
        val ownerSub: String?,
        val category: String,
        val text: String,
        val createdAt: Long,
        val body: JsonObject,
    ) {
        var status = "open"
        val comments = mutableListOf<StoredComment>()
        val attachments = mutableListOf<StoredAttachment>()
    }

    private val lock = Any()
    private val entries = linkedMapOf<String, Entry>()
    private val byKey = mutableMapOf<String, String>()
    private var sequence = 0

    fun snapshot(): List<StoredFeedback> = synchronized(lock) {
        entries.values.map {
            StoredFeedback(
                it.id, it.shortId, it.key, it.ownerSub, it.category, it.text, it.status, it.createdAt,
                it.body.deepCopy(), it.comments.toList(), it.attachments.toList(),
            )
        }
    }

    fun addSupportComment(feedbackId: String, body: String): String = synchronized(lock) {
        val entry = requireNotNull(entries[feedbackId]) { "no feedback $feedbackId" }
        StoredComment(UUID.randomUUID().toString(), body, "support", clock()).also { entry.comments += it }.id
    }

    fun setStatus(feedbackId: String, status: String) = synchronized(lock) {
        require(status in STATUSES) { "status must be one of $STATUSES" }
        requireNotNull(entries[feedbackId]) { "no feedback $feedbackId" }.status = status
    }

    /** Segments after the service prefix: `feedback…` (intake) or `me/feedback…` (cabinet). */
    fun handle(call: HttpCall, path: List<String>) {
        when {
            path == listOf("feedback") && call.method == "POST" -> submit(call)
            path.size == 4 && path[0] == "feedback" && path[2] == "attachment" && call.method == "PUT" ->
                upload(call, path[1], path[3])
            path.size >= 2 && path[0] == "me" && path[1] == "feedback" -> mine(call, path.drop(2))
            else -> error(call, 404, "no such endpoint")
        }
    }

    private fun submit(call: HttpCall) {
        val owner = if (call.header("Authorization") != null) {
            auth.verify(call.bearer())?.sub ?: return error(call, 401, "invalid token")
        } else {
            null
        }
        val body = call.jsonObject() ?: return error(call, 400, "body is not a JSON object")
        val key = call.header("Idempotency-Key") ?: body.strField("id") ?: return error(call, 400, "no Idempotency-Key")
        val category = body.strField("category")
        val text = body.strField("text")?.trim().orEmpty()
        if (category !in CATEGORIES) return error(call, 422, "category must be one of $CATEGORIES")
        if (text.isEmpty() || text.length > MAX_TEXT) return error(call, 422, "text must be 1..$MAX_TEXT characters")
        val screenshot = body.strField("screenshot")?.let { dataUrl ->
            parseDataUrl(dataUrl) ?: return error(call, 422, "screenshot is not an image data URL")
        }
        val (status, id) = synchronized(lock) {
            byKey[key]?.let { return@synchronized 409 to it }
            sequence++
            val entry = Entry(
                id = UUID.randomUUID().toString(),
                shortId = "FB-%04d".format(sequence),
                key = key,
                ownerSub = owner,
                category = category!!,
                text = text,
                createdAt = body.longField("createdAt") ?: clock(),
                body = body,
            )
            screenshot?.let { (mime, bytes) ->
                val ext = if (mime == "image/jpeg") "jpg" else "png"
                entry.attachments += StoredAttachment(
                    UUID.randomUUID().toString(), "screenshot", "screenshot.$ext", mime, null, bytes, null, clock(),
                )
            }
            entries[entry.id] = entry
            byKey[key] = entry.id
            201 to entry.id
        }
        call.json(status, jsonObj("id" to id))
    }

    private fun upload(call: HttpCall, feedbackId: String, kind: String) {
        if (kind !in UPLOAD_KINDS) return error(call, 400, "attachment kind must be one of $UPLOAD_KINDS")
        val bytes = call.body
        if (bytes.isEmpty()) return error(call, 422, "empty attachment")
        if (bytes.size > MAX_ATTACHMENT) return error(call, 413, "attachment larger than $MAX_ATTACHMENT bytes")
        val commentId = call.query["comment_id"]
        val stored = synchronized(lock) {
            val entry = entries[feedbackId] ?: return@synchronized null
            if (commentId != null && entry.comments.none { it.id == commentId }) return@synchronized null
            StoredAttachment(
                id = UUID.randomUUID().toString(),
                kind = kind,
                filename = call.header("X-Filename") ?: "$kind.bin",
                mime = call.header("Content-Type"),
                commentId = commentId,
                bytes = bytes,
                uncompressedSize = call.header("X-Uncompressed-Size")?.toLongOrNull(),
                createdAt = clock(),
            ).also { entry.attachments += it }
        } ?: return error(call, 404, "no such feedback or comment")
        call.json(201, attachmentJson(stored))
    }

    private fun mine(call: HttpCall, rest: List<String>) {
        val caller = auth.verify(call.bearer()) ?: return error(call, 401, "invalid token")
        if (rest.isEmpty()) {
            if (call.method != "GET") return error(call, 405, "method not allowed")
            val limit = call.query["limit"]?.toIntOrNull()?.takeIf { it in 1..100 } ?: return error(call, 400, "limit must be 1..100")
            val offset = call.query["offset"]?.toIntOrNull()?.takeIf { it >= 0 } ?: return error(call, 400, "offset must be >= 0")
            val page = synchronized(lock) {
                val own = entries.values.filter { it.ownerSub == caller.sub }.sortedByDescending { it.createdAt }
                own.drop(offset).take(limit).map(::itemJson) to own.size
            }
            return call.json(200, jsonObj("items" to page.first, "total" to page.second))
        }
        val feedbackId = rest[0]
        synchronized(lock) { entries[feedbackId]?.takeIf { it.ownerSub == caller.sub } }
            ?: return error(call, 404, "no such feedback")
        when {
            rest.size == 2 && rest[1] == "comments" && call.method == "GET" -> {
                val list = synchronized(lock) { entries.getValue(feedbackId).comments.map(::commentJson) }
                call.json(200, jsonObj("comments" to list))
            }
            rest.size == 2 && rest[1] == "comments" && call.method == "POST" -> {
                val text = call.jsonObject()?.strField("body")?.trim().orEmpty()
                if (text.isEmpty() || text.length > MAX_TEXT) return error(call, 422, "body must be 1..$MAX_TEXT characters")
                val comment = StoredComment(UUID.randomUUID().toString(), text, "user", clock())
                synchronized(lock) { entries.getValue(feedbackId).comments += comment }
                call.json(201, commentJson(comment))
            }
            rest.size == 2 && rest[1] == "attachments" && call.method == "GET" -> {
                val list = synchronized(lock) { entries.getValue(feedbackId).attachments.map(::attachmentJson) }
                call.json(200, jsonObj("attachments" to list))
            }
            rest.size == 3 && rest[1] == "attachment" && call.method == "GET" -> {
                val found = synchronized(lock) { entries.getValue(feedbackId).attachments.firstOrNull { it.id == rest[2] } }
                    ?: return error(call, 404, "no such attachment")
                call.respond(200, found.bytes, found.mime ?: "application/octet-stream")
            }
            else -> error(call, 404, "no such endpoint")
        }
    }

    private fun itemJson(entry: Entry): JsonObject {
        val lastSupport = entry.comments.filter { it.authorRole == "support" }.maxOfOrNull { it.createdAt }
        return jsonObj(
            "id" to entry.id,
            "short_id" to entry.shortId,
            "text" to entry.text,
            "category" to entry.category,
            "status" to entry.status,
            "created_at" to entry.createdAt,
            "last_support_comment_at" to lastSupport,
            "comments_count" to entry.comments.size,
        )
    }

    private fun commentJson(comment: StoredComment) = jsonObj(
        "id" to comment.id,
        "body" to comment.body,
        "author_role" to comment.authorRole,
        "created_at" to comment.createdAt,
    )

    private fun attachmentJson(a: StoredAttachment) = jsonObj(
        "id" to a.id,
        "kind" to a.kind,
        "filename" to a.filename,
        "mime" to a.mime,
        "size" to a.bytes.size,
        "comment_id" to a.commentId,
        "created_at" to a.createdAt,
    )

    /** `data:image/png;base64,…` → MIME and bytes; null for anything else. */
    private fun parseDataUrl(url: String): Pair<String, ByteArray>? {
        val match = DATA_URL.matchEntire(url) ?: return null
        val bytes = runCatching { Base64.getDecoder().decode(match.groupValues[2]) }.getOrNull() ?: return null
        return match.groupValues[1] to bytes
    }

    private fun error(call: HttpCall, status: Int, message: String) = call.json(status, jsonObj("error" to message))

    private companion object {
        val CATEGORIES = setOf("bug", "idea", "other")
        val STATUSES = setOf("open", "in_progress", "fixed", "resolved", "rejected")
        val UPLOAD_KINDS = setOf("screenshot", "log")
        val DATA_URL = Regex("""data:(image/(?:jpeg|png));base64,([A-Za-z0-9+/=]+)""")
        const val MAX_TEXT = 5000
        const val MAX_ATTACHMENT = 10 * 1024 * 1024
    }
}
