package com.velmevo.configurator.ui.component.chat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.velmevo.configurator.ui.theme.ConfiguratorTheme
import com.velmevo.configurator.ui.theme.statusColors
import com.velmevo.configurator.vms.ToolActivity

/**
 * One tool call in the transcript — a borderless "pin-stripe" mono line. While in flight it shows a
 * spinner, once done a status glyph, followed by the action verb and a dim argument preview. The
 * result, when there is one, sits behind a tap chevron and is shown next to an outlineVariant guide
 * line.
 *
 * Presentation logic — which verb, what argument preview, parsing of the raw
 * `ToolActivity.argumentsJson` — is in [presentationOf]; this composable owns styling and
 * interaction only.
 */
@Composable
fun ToolEntry(
    tool: ToolActivity,
    modifier: Modifier = Modifier,
) {
    // Local expand state survives recomposition and resets when the tool switches.
    var expanded by remember(tool.callId) { mutableStateOf(false) }
    val presentation = presentationOf(tool.name, tool.argumentsJson)
    // Expanding is only offered once the tool is done and has a non-blank result.
    val hasResult = tool.done && tool.result.isNotBlank()
    // Read here because the drawBehind lambda runs in a DrawScope, where composable theme lookups
    // are not allowed.
    val outlineVariant = MaterialTheme.colorScheme.outlineVariant
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .then(if (hasResult) Modifier.clickable { expanded = !expanded } else Modifier)
                .padding(vertical = 2.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            StatusGlyph(tool)
            Spacer(Modifier.width(6.dp))
            Text(
                stringResource(presentation.verb),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = mono,
            )
            // With fill = false the preview takes only the width it needs when short. It still
            // shrinks and ellipsizes when long, so the chevron stays on the row.
            presentation.argPreview?.let { preview ->
                Text(
                    "($preview)",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = mono,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(start = 2.dp).weight(1f, fill = false),
                )
            }
            // Expand affordance — shown when there is a result to read.
            if (hasResult) {
                Spacer(Modifier.width(4.dp))
                Text(
                    if (expanded) "▴" else "▾",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        // Checking hasResult again hides the result if it later turns blank, even when expanded is
        // still true from an earlier tap.
        AnimatedVisibility(visible = expanded && hasResult) {
            Text(
                tool.result,
                // Mono, left-edge guide line; the result scrolls horizontally instead of soft-wrapping.
                modifier =
                    Modifier
                        .padding(start = 18.dp, top = 4.dp, bottom = 2.dp)
                        .drawBehind {
                            // Drawn at x = 0 of the area after the 18dp start padding, over the
                            // full text height. The 2dp stroke is centred on that edge, and the
                            // next 8dp of padding keeps the text clear of it.
                            drawLine(
                                outlineVariant,
                                Offset.Zero,
                                Offset(0f, size.height),
                                strokeWidth = 2.dp.toPx(),
                            )
                        }.padding(start = 8.dp)
                        .horizontalScroll(rememberScrollState()),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style =
                    MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
            )
        }
    }
}

/**
 * The getter is composable because it reads MaterialTheme. It is resolved again at each use rather
 * than cached.
 */
private val mono: TextStyle
    @Composable get() = MaterialTheme.typography.labelMedium.copy(fontFamily = FontFamily.Monospace)

// Spinner while the tool is running, then ✓/✗ depending on the outcome.
@Composable
private fun StatusGlyph(tool: ToolActivity) {
    val glyphSize = 12.dp
    if (!tool.done) {
        CircularProgressIndicator(
            modifier = Modifier.size(glyphSize),
            strokeWidth = 1.5.dp,
            color = MaterialTheme.colorScheme.primary,
        )
        // Only the spinner is shown while running, even if ok already holds a value.
        return
    }
    Text(
        if (tool.ok) "✓" else "✗",
        color = if (tool.ok) MaterialTheme.statusColors.success else MaterialTheme.colorScheme.error,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier.width(glyphSize),
    )
}

@Preview
@Composable
private fun ToolEntryPreview() {
    ConfiguratorTheme(darkTheme = true) {
        Column {
            // The first entry has no result, so it shows no chevron and is not clickable. The
            // second is a failed call whose result can be expanded.
            ToolEntry(ToolActivity("1", "get_device_information", "{}", done = true, ok = true, result = ""))
            ToolEntry(
                ToolActivity(
                    "2",
                    "get_datetime",
                    "{}",
                    done = true,
                    ok = false,
                    result = "DEVICE_NOT_CONNECTED",
                ),
            )
        }
    }
}
