package com.velmevo.configurator.domain.port.feedback

import com.velmevo.configurator.domain.model.feedback.FeedbackAttachment
import com.velmevo.configurator.domain.model.feedback.FeedbackComment
import com.velmevo.configurator.domain.model.feedback.FeedbackEntry
import com.velmevo.configurator.domain.model.feedback.LogUpload
import com.velmevo.configurator.domain.model.feedback.MyFeedbackPage

/**
 * Domain port для отправки feedback'а и работы с его комментариями и вложениями.
 */
interface FeedbackApi {

    /** Возвращает Result<feedbackId>. */
    suspend fun submit(
        entry: FeedbackEntry,
        auth: SubmitAuth,
    ): Result<String>

    /** Страница feedback'ов текущего пользователя. */
    suspend fun listMine(
        limit: Int,
        offset: Int,
    ): Result<MyFeedbackPage>

    /** Комментарии к feedback'у. */
    suspend fun listComments(feedbackId: String): Result<List<FeedbackComment>>

    /** Добавляет комментарий к feedback'у. */
    suspend fun postComment(
        feedbackId: String,
        body: String,
    ): Result<FeedbackComment>

    /** Вложения feedback'а. */
    suspend fun listAttachments(feedbackId: String): Result<List<FeedbackAttachment>>

    /** Загружает скриншот, опционально привязанный к комментарию. */
    suspend fun uploadScreenshot(
        feedbackId: String,
        filename: String,
        bytes: ByteArray,
        commentId: String? = null,
    ): Result<Unit>

    /** Загружает лог, опционально привязанный к комментарию. */
    suspend fun uploadLog(
        feedbackId: String,
        upload: LogUpload,
        commentId: String? = null,
    ): Result<Unit>

    /** Bytes вложения. */
    suspend fun getAttachment(
        feedbackId: String,
        attachmentId: String,
    ): Result<ByteArray>
}
