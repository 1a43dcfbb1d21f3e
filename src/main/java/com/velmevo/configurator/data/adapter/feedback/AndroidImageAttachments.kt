package com.velmevo.configurator.data.adapter.feedback

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri

import com.velmevo.configurator.domain.model.feedback.FeedbackFailure
import com.velmevo.configurator.domain.model.feedback.FeedbackProblem
import com.velmevo.configurator.domain.port.feedback.ImageAttachments
import com.velmevo.configurator.domain.repository.LoggerRepository

import java.io.ByteArrayOutputStream
import java.io.InputStream

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Готовит вложение для отзыва: читает изображение по ссылке, проверяет его MIME-тип по
 * [ALLOWED_MIME], уменьшает, поворачивает по EXIF-ориентации и кодирует в JPEG, укладываясь
 * в лимит [MAX_BYTES].
 *
 * Ошибки не скрываются: любой сбой превращается в `Result.failure` — с [FeedbackFailure] для
 * неподходящего или слишком большого изображения, либо с исходным исключением.
 *
 * Сначала читаются только границы изображения (без полного декодирования), а вторым проходом
 * декодируется уменьшенная копия.
 */
class AndroidImageAttachments(
    private val context: Context,
    private val log: LoggerRepository,
) : ImageAttachments {

    override suspend fun prepare(uri: String): Result<ByteArray> = withContext(Dispatchers.IO) {
        val source = Uri.parse(uri)
        val mime = context.contentResolver.getType(source)
        // When the type is unknown (null) the check is skipped, and the decode passes below decide
        // instead.
        if (mime != null && mime !in ALLOWED_MIME) {
            return@withContext Result.failure(FeedbackFailure(FeedbackProblem.UNSUPPORTED_IMAGE))
        }
        try {
            val bounds =
                BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
            // With inJustDecodeBounds no bitmap is returned, only outWidth and outHeight are
            // filled. The stream is then closed, so each pass opens a new one.
            open(source) { BitmapFactory.decodeStream(it, null, bounds) }
            // Dimensions stay non-positive when the data could not be decoded or the stream did
            // not open.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return@withContext Result.failure(FeedbackFailure(FeedbackProblem.UNSUPPORTED_IMAGE))
            }

            val decode =
                BitmapFactory.Options().apply {
                    inSampleSize = sampleSizeFor(bounds.outWidth, bounds.outHeight)
                }
            val bitmap =
                open(source) { BitmapFactory.decodeStream(it, null, decode) }
                    ?: return@withContext Result.failure(
                        FeedbackFailure(FeedbackProblem.UNSUPPORTED_IMAGE),
                    )

            val oriented = applyOrientation(source, bitmap)
            val bytes = compress(oriented)
            // The original is recycled only when rotation produced a separate bitmap.
            if (oriented !== bitmap) bitmap.recycle()
            Result.success(bytes)
        } catch (oom: OutOfMemoryError) {
            log.w(TAG, "изображение не поместилось в память")
            Result.failure(FeedbackFailure(FeedbackProblem.IMAGE_TOO_LARGE))
        } catch (e: Exception) {
            log.w(TAG, "изображение не подготовлено: ${e.javaClass.simpleName}")
            Result.failure(e)
        }
    }

    /** Открывает поток по ссылке, читает его и закрывает; `null`, если поток не открылся. */
    private fun <T> open(
        uri: Uri,
        read: (InputStream) -> T,
    ): T? = context.contentResolver.openInputStream(uri)?.use(read)

    /** Наименьшая степень двойки `inSampleSize`, при которой сторона остаётся ≤ [MAX_DIMENSION]. */
    private fun sampleSizeFor(
        width: Int,
        height: Int,
    ): Int {
        var sample = 1
        // Integer division. Example: 4000x3000 gives 4000 at 1, 2000 at 2 and 1000 at 4, so the
        // result is 4. The bounds check in prepare guarantees positive sides.
        while (max(width, height) / sample > MAX_DIMENSION) sample *= 2
        return sample
    }

    /** Поворачивает изображение согласно EXIF-ориентации. */
    private fun applyOrientation(
        uri: Uri,
        bitmap: Bitmap,
    ): Bitmap {
        val exif =
            open(uri) { ExifInterface(it) } ?: return bitmap
        val matrix = Matrix()
        when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                matrix.postRotate(90f)
            }

            ExifInterface.ORIENTATION_ROTATE_180 -> {
                matrix.postRotate(180f)
            }

            ExifInterface.ORIENTATION_ROTATE_270 -> {
                matrix.postRotate(270f)
            }

            else -> {
                return bitmap
            }
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** Кодирует в JPEG, постепенно снижая качество, пока сырые байты не уложатся в [MAX_BYTES]. */
    private fun compress(bitmap: Bitmap): ByteArray {
        var quality = INITIAL_QUALITY
        while (true) {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            val bytes = out.toByteArray()
            // Quality goes 85, 70, 55, 40 and stops at 40 whatever the size, so the result can
            // still exceed MAX_BYTES.
            if (bytes.size <= MAX_BYTES || quality <= MIN_QUALITY) return bytes
            quality -= QUALITY_STEP
        }
    }

    private companion object {
        const val TAG = "ImageAttachments"

        /** Допустимые MIME-типы изображений. */
        val ALLOWED_MIME = setOf("image/png", "image/jpeg", "image/jpg")

        /** Предел размера итогового JPEG в байтах. */
        const val MAX_BYTES = 5 * 1024 * 1024

        /** Наибольшая допустимая сторона изображения после уменьшения. */
        const val MAX_DIMENSION = 1920
        const val INITIAL_QUALITY = 85
        const val MIN_QUALITY = 40
        const val QUALITY_STEP = 15
    }
}
