package com.velmevo.configurator.ui.ext

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlin.math.max

private const val MAX_PREVIEW_DIMENSION = 1_080

/**
 * Декодирует байты в [Bitmap] с потолком на стороне.
 * При ошибке или нехватке памяти возвращает null.
 */
fun ByteArray.decodeImage(maxDimension: Int = MAX_PREVIEW_DIMENSION): Bitmap? =
    try {
        // The first pass reads only the dimensions, allocating no pixels, so the sample size can
        // be picked before the real decode.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(this, 0, size, bounds)
        // Zero dimensions mean the bytes could not be read as an image.
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            val options = BitmapFactory.Options().apply {
                inSampleSize = sampleSizeFor(bounds.outWidth, bounds.outHeight, maxDimension)
            }
            BitmapFactory.decodeByteArray(this, 0, size, options)
        } else {
            null
        }
    } catch (e: Exception) {
        null
    } catch (e: OutOfMemoryError) {
        null
    }

/** Наименьший power-of-two делитель, чтобы [width]/[height] не превышали [maxDimension]. */
private fun sampleSizeFor(width: Int, height: Int, maxDimension: Int): Int {
    var sampleSize = 1
    // Integer division: 4000x3000 with a limit of 1080 gives 4000/2 = 2000, then 4000/4 = 1000, so
    // the sample size is 4.
    while (max(width, height) / sampleSize > maxDimension) sampleSize *= 2
    return sampleSize
}
