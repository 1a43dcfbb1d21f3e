/*
 * Draws one attached feedback image as a lazy-list item, written as a plain function object so
 * that a lazy list can call it with its scope, index, composer and change flags. invoke passes
 * those arguments to the stored composable lambda. That lambda reads items at the index, decodes
 * the image bytes off the main thread, and shows a cropped 88dp thumbnail with a close button in
 * its top-end corner. Tapping the button only reports the image's key to onRemove; this class
 * never changes items.
 */
package com.velmevo.configurator.ui.screen

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.velmevo.configurator.ui.ext.decodeImage
import com.velmevo.configurator.vms.FeedbackImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AttachedImagesItem(
    private val items: List<FeedbackImage>,
    private val onRemove: (key: String) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    /**
     * The index must lie within items, because get throws IndexOutOfBoundsException for any other
     * value.
     */
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val img = items.get(index)
        Box {
            // Keyed on img.key, so decoding restarts only when a different image takes this slot.
            // The state starts as null, so no thumbnail shows until decoding finishes.
            val bitmap = produceState<Bitmap?>(initialValue = null, img.key) {
                value = withContext(Dispatchers.Default) {
                    img.bytes.decodeImage(320)
                }
            }
                .value
            // While decoding is still running, or if decodeImage returned null, only the close
            // button appears.
            if (bitmap != null) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(88.dp).clip(RoundedCornerShape(8.dp)),
                )
            }
            // Only the key is passed on, so the caller decides how to remove the image.
            IconButton(
                onClick = { onRemove(img.key) },
                content = { Icon(Icons.Default.Close, contentDescription = null) },
                modifier = Modifier.align(Alignment.TopEnd),
            )
        }
    }

    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Runs the composable content with the composer handed over by the lazy list. The compiled
        // lambda is a ComposableLambda: a cast to a 4-argument function type fails its arity check.
        (content as ComposableLambda).invoke(scope, index, composer, changed)
    }
}
