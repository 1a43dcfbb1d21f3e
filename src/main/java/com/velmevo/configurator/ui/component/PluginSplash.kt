/*
 * Renders a centered placeholder for a plugin slot: a 64dp circular badge over a caption. The
 * badge holds a spinner while loading, or otherwise a device icon drawn by DeviceGlyph. The
 * caption is the caller's message when one is given, or else a string resource that message()
 * picks from the loading flag and the unresolved reason. DeviceGlyph draws on a 24-unit grid
 * scaled to its canvas, so the icon keeps its proportions at any size.
 */
package com.velmevo.configurator.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.plugin.SlotUnresolvedReason

/**
 * Заставка плагина: спиннер при загрузке либо значок устройства, а под ним
 * сообщение — явно переданное или выбранное по причине `reason`.
 */
@Composable
fun PluginSplash(
    modifier: Modifier = Modifier,
    reason: SlotUnresolvedReason? = null,
    isLoading: Boolean = false,
    message: String? = null,
) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceContainerHigh),
                contentAlignment = Alignment.Center,
            ) {
                // The same flag also drives the fallback caption, so the spinner and the loading
                // text always appear together unless an explicit message is passed.
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(32.dp), strokeWidth = 2.dp)
                } else {
                    DeviceGlyph(color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f))
                }
            }
            // Any non-null message overrides the derived text, even while loading or when a reason
            // is set.
            Text(
                text = message ?: message(reason, isLoading),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .widthIn(max = 360.dp)
                    .padding(horizontal = 32.dp),
            )
        }
    }
}

@Composable
private fun DeviceGlyph(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.size(48.dp)) {
        // Maps grid units to pixels. For example, a 48dp canvas at density 2 gives a minDimension
        // of 96px, so s = 4 and the stroke is 6px.
        val s = size.minDimension / 24f
        val stroke = 1.5f * s
        // Outlined body spanning grid x 2 to 19 and y 6 to 17, with rounded corners.
        drawRoundRect(
            color = color,
            topLeft = Offset(2f * s, 6f * s),
            size = Size(17f * s, 11f * s),
            cornerRadius = CornerRadius(2.5f * s),
            style = Stroke(width = stroke),
        )
        // Filled dot inside the body's upper-left area, at grid (6, 9.5).
        drawCircle(color = color, radius = 1.2f * s, center = Offset(6f * s, 9.5f * s))
        // Two short strokes just right of the body's edge at x 19, running from x 19 to 21.5 at
        // heights 9.5 and 13.5.
        listOf(9.5f, 13.5f).forEach { y ->
            drawLine(
                color = color,
                start = Offset(19f * s, y * s),
                end = Offset(21.5f * s, y * s),
                strokeWidth = stroke,
            )
        }
    }
}

@Composable
private fun message(reason: SlotUnresolvedReason?, loading: Boolean): String = stringResource(
    when {
        loading -> R.string.plugin_splash_loading
        reason == SlotUnresolvedReason.NO_DEVICE -> R.string.plugin_splash_no_device
        reason == SlotUnresolvedReason.UNSUPPORTED_FAMILY -> R.string.plugin_splash_unsupported
        reason == SlotUnresolvedReason.NO_SCRIPT_FLAG -> R.string.plugin_splash_no_script
        else -> R.string.plugin_splash_empty
    },
)
