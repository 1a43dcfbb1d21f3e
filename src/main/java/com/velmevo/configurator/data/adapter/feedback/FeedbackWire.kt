/*
 * Converts feedback domain models to and from Gson JSON trees. Outgoing entries become a camelCase
 * JsonObject that leaves out null optional fields and inlines any screenshot as a base64 data URI,
 * with the MIME type sniffed from the bytes. Incoming pages, items, special builds, comments and
 * attachments are read from snake_case keys through private accessors. Those accessors yield null
 * for absent or non-primitive values, so callers substitute empty strings or zero where the model
 * needs a value.
 */
package com.velmevo.configurator.data.adapter.feedback

import com.velmevo.configurator.domain.model.feedback.AttachmentKind
import com.velmevo.configurator.domain.model.feedback.FeedbackAttachment
import com.velmevo.configurator.domain.model.feedback.FeedbackAuthorRole
import com.velmevo.configurator.domain.model.feedback.FeedbackComment
import com.velmevo.configurator.domain.model.feedback.FeedbackEntry
import com.velmevo.configurator.domain.model.feedback.MyFeedbackItem
import com.velmevo.configurator.domain.model.feedback.MyFeedbackPage
import com.velmevo.configurator.domain.model.feedback.MyFeedbackStatus
import com.velmevo.configurator.domain.model.feedback.SpecialBuild
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Base64

/**
 * Pure serialization for the feedback ingest wire format — no Android, no OkHttp.
 */

internal fun FeedbackEntry.toRequestBody(): JsonObject = JsonObject().apply {
    addProperty("id", id)
    addProperty("category", category.wire)
    addProperty("text", text)
    // The screenshot is sent inline in the request body, and the key is dropped when there is
    // none.
    screenshot?.let { addProperty("screenshot", it.toDataUrl()) }
    metadata?.let { m ->
        add("metadata", JsonObject().apply {
            addProperty("appVersion", m.appVersion)
            addProperty("os", m.os)
            m.deviceModel?.let { addProperty("deviceModel", it) }
            m.firmwareVersion?.let { addProperty("firmwareVersion", it) }
            m.activePlugin?.let { addProperty("activePlugin", it) }
            m.ukLogin?.let { addProperty("ukLogin", it) }
            m.ukCustomerUuid?.let { addProperty("ukCustomerUuid", it) }
            m.ukSub?.let { addProperty("ukSub", it) }
        })
    }
    context?.let { c ->
        add("context", JsonObject().apply {
            // The wire key drops the Minutes suffix. If the context has neither field, an empty
            // "context" object is still sent.
            c.sessionDurationMinutes?.let { addProperty("sessionDuration", it) }
            c.activeWorkflow?.let { addProperty("activeWorkflow", it) }
        })
    }
    addProperty("createdAt", createdAt)
    // Every request reports status "pending", whatever the entry holds.
    addProperty("status", "pending")
}

/** Encodes raw screenshot bytes as a `data:<mime>;base64,<...>` URI. The MIME is
 *  derived from the bytes themselves. */
internal fun ByteArray.toDataUrl(): String =
    "data:${sniffImageMime()};base64,${Base64.getEncoder().encodeToString(this)}"

/** Best-effort MIME sniff from magic numbers. Unknown formats default to `image/png`. */
internal fun ByteArray.sniffImageMime(): String = when {
    // For example, bytes FF D8 FF E0 give image/jpeg. Arrays shorter than three bytes, or any
    // other header such as GIF, fall through to image/png.
    size >= 3 && this[0] == 0xFF.toByte() && this[1] == 0xD8.toByte() && this[2] == 0xFF.toByte() -> "image/jpeg"
    size >= 4 && this[0] == 0x89.toByte() && this[1].toInt() == 0x50 && this[2].toInt() == 0x4E && this[3].toInt() == 0x47 -> "image/png"
    else -> "image/png"
}

internal fun JsonObject.toMyFeedbackPage(): MyFeedbackPage {
    // A missing or non-array "items" gives an empty list. Each element must be an object, or
    // asJsonObject throws.
    val items = orEmpty(get("items") as? JsonArray).map { it.asJsonObject.toMyFeedbackItem() }
    // The total comes from the server field, not from items.size, and is 0 when absent.
    return MyFeedbackPage(items = items, total = intOrNull("total") ?: 0)
}

internal fun JsonObject.toMyFeedbackItem(): MyFeedbackItem = MyFeedbackItem(
    id = stringOrNull("id").orEmpty(),
    shortId = stringOrNull("short_id").orEmpty(),
    text = stringOrNull("text").orEmpty(),
    category = stringOrNull("category").orEmpty(),
    status = MyFeedbackStatus.fromWire(stringOrNull("status")),
    createdAt = longOrNull("created_at") ?: 0L,
    lastSupportCommentAt = longOrNull("last_support_comment_at"),
    commentsCount = intOrNull("comments_count"),
    specialBuild = (get("special_build") as? JsonObject)?.toSpecialBuild(),
)

/**
 * Unlike items and comments, createdAt here is kept as a string. Non-primitive platform entries
 * are dropped.
 */
internal fun JsonObject.toSpecialBuild(): SpecialBuild = SpecialBuild(
    version = stringOrNull("version").orEmpty(),
    platforms = orEmpty(get("platforms") as? JsonArray)
        .mapNotNull { el -> el.takeIf { it.isJsonPrimitive }?.asString },
    note = stringOrNull("note"),
    createdAt = stringOrNull("created_at").orEmpty(),
)

/**
 * Only the exact value "support" maps to SUPPORT. A missing or unknown role becomes USER.
 */
internal fun JsonObject.toComment(): FeedbackComment = FeedbackComment(
    id = stringOrNull("id").orEmpty(),
    body = stringOrNull("body").orEmpty(),
    authorRole = if (stringOrNull("author_role") == "support") FeedbackAuthorRole.SUPPORT else FeedbackAuthorRole.USER,
    createdAt = longOrNull("created_at") ?: 0L,
)

/**
 * The mime, size and commentId fields stay null when absent, while id and filename become empty
 * strings.
 */
internal fun JsonObject.toAttachment(): FeedbackAttachment = FeedbackAttachment(
    id = stringOrNull("id").orEmpty(),
    kind = AttachmentKind.fromWire(stringOrNull("kind")),
    filename = stringOrNull("filename").orEmpty(),
    mime = stringOrNull("mime"),
    size = longOrNull("size"),
    commentId = stringOrNull("comment_id"),
    createdAt = longOrNull("created_at") ?: 0L,
)

// --- null-safe JsonObject accessors ---

private fun JsonObject.stringOrNull(key: String): String? = get(key)?.let {
    // JSON null is a JsonNull, not a primitive, so it yields null. Numbers and booleans come back
    // in string form.
    if (it.isJsonPrimitive) it.asString else null
}

private fun JsonObject.intOrNull(key: String): Int? = get(key)?.let {
    // A non-numeric string primitive makes asInt throw NumberFormatException, and nothing here
    // catches it.
    if (it.isJsonPrimitive) it.asInt else null
}

private fun JsonObject.longOrNull(key: String): Long? = get(key)?.let {
    if (it.isJsonPrimitive) it.asLong else null
}

/**
 * Null means the key was absent or was not an array.
 */
private fun orEmpty(arr: JsonArray?): List<JsonElement> = arr?.toList() ?: emptyList()
