/*
 * Chooses between a plugin screen and a shell-view screen, and provides a chat pane whose width
 * the user drags. ShellLayout only routes on the shell view. ChatPane keeps a live width fraction
 * and clamps it so the chat and the plugin area both keep their minimum widths. It hands that
 * fraction to a view model for storage once a drag ends. ResizeHandle turns horizontal drags into
 * pointer positions in window coordinates and reports them through callbacks that stay current
 * across recompositions.
 */
package com.velmevo.configurator.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.plugin.PluginNavigationUiState
import com.velmevo.configurator.domain.model.shell.ShellView
import com.velmevo.configurator.plugin.PluginViewRegistry
import com.velmevo.configurator.ui.screen.ChatScreen
import com.velmevo.configurator.vms.BleScanViewModel
import com.velmevo.configurator.vms.ChatPaneViewModel
import com.velmevo.configurator.vms.ConnectionViewModel
import com.velmevo.configurator.vms.NotificationViewModel

internal val CHAT_MIN_WIDTH = 300.dp

internal val PLUGIN_MIN_WIDTH = 360.dp

/**
 * Together 660dp, the narrowest width at which both panes fit at their minimums.
 */
internal val SIDE_BY_SIDE_MIN_WIDTH = CHAT_MIN_WIDTH + PLUGIN_MIN_WIDTH

/**
 * Width of the handle's drag hit area; the visible grip inside it is narrower.
 */
private val HANDLE_TOUCH_WIDTH = 16.dp

@Composable
internal fun ShellLayout(
    padding: PaddingValues,
    pluginState: PluginNavigationUiState.Ready,
    shellView: ShellView,
    viewRegistry: PluginViewRegistry,
    bleVm: BleScanViewModel,
    connVm: ConnectionViewModel,
    notificationVm: NotificationViewModel,
    onConnected: () -> Unit,
    onSignIn: () -> Unit,
) {
    // ShellView.None routes to the plugin content; any other value shows that shell view in its
    // place.
    if (shellView == ShellView.None) {
        PluginShellScreen(
            padding = padding,
            state = pluginState,
            viewRegistry = viewRegistry,
        )
    } else {
        ShellViewScreen(
            padding = padding,
            view = shellView,
            bleVm = bleVm,
            connVm = connVm,
            notificationVm = notificationVm,
            onConnected = onConnected,
            onSignIn = onSignIn,
        )
    }
}

/**
 * ChatScreen in a resizable side pane. Sized by a 0f..1f fraction of [available];
 * the live drag fraction is shown instantly and persisted via [ChatPaneViewModel]
 * when the drag ends.
 */
@Composable
internal fun ChatPane(available: Dp, onSignIn: () -> Unit) {
    val vm = hiltViewModel<ChatPaneViewModel>()
    val saved by vm.fraction.collectAsStateWithLifecycle()
    // For 900dp available, min = 300/900 ≈ 0.33 and max = 540/900 = 0.6, so the pane ranges from
    // 300dp to 540dp.
    val minFraction = (CHAT_MIN_WIDTH / available).coerceIn(0f, 1f)
    // Coercing up to minFraction keeps the range non-empty when space is tight: at 500dp, min is
    // 0.6 and the raw max 0.28 is raised to 0.6, fixing the pane at 300dp.
    val maxFraction = ((available - PLUGIN_MIN_WIDTH) / available).coerceIn(minFraction, 1f)
    // Local state lets drags redraw every frame without a round trip through the view model; it is
    // seeded once from the stored value.
    val live = remember { mutableFloatStateOf(saved) }
    // Overwrites the live value whenever the stored fraction changes, so a newly loaded or saved
    // value replaces any in-progress one.
    LaunchedEffect(saved) { live.floatValue = saved }
    // Clamping at read time as well means a stored fraction from a different screen width still
    // respects the current bounds.
    val width = available * live.floatValue.coerceIn(minFraction, maxFraction)
    val availablePx = with(LocalDensity.current) { available.toPx() }
    // The callback receives the pointer's window x, and the pane takes what lies to its right:
    // with 2000px available and the pointer at 1200px, the pane is 800px, fraction 0.4.
    ResizeHandle(
        onResize = { deltaPx ->
            val pane = availablePx - deltaPx
            live.floatValue = (pane / availablePx).coerceIn(minFraction, maxFraction)
        },
        onDragEnd = { vm.save(live.floatValue) },
    )
    Surface(
        modifier = Modifier
            .width(width)
            .fillMaxHeight(),
        color = MaterialTheme.colorScheme.surface,
    ) {
        // The caller passes zero padding because the pane applies system bar and keyboard insets
        // itself through the modifier.
        ChatScreen(
            padding = PaddingValues(0.dp),
            onSignIn = onSignIn,
            modifier = Modifier.statusBarsPadding().navigationBarsPadding().imePadding(),
        )
    }
}

@Composable
private fun ResizeHandle(onResize: (deltaXPx: Float) -> Unit, onDragEnd: () -> Unit) {
    val label = stringResource(R.string.chat_pane_resize)
    // Window x of the handle's left edge, refreshed on every layout so drag positions can be
    // turned from local into window coordinates.
    val anchor = remember { mutableFloatStateOf(0f) }
    // The gesture below starts once; these follow the latest width and bounds.
    val currentOnResize by rememberUpdatedState(onResize)
    val currentOnDragEnd by rememberUpdatedState(onDragEnd)
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(HANDLE_TOUCH_WIDTH)
            .background(MaterialTheme.colorScheme.surface)
            .semantics { contentDescription = label }
            .onGloballyPositioned { anchor.floatValue = it.positionInWindow().x }
            .pointerInput(Unit) {
                // Because pointerInput is keyed on Unit, this block never restarts and reaches the
                // callbacks only through the updated-state wrappers.
                detectHorizontalDragGestures(
                    onDragEnd = { currentOnDragEnd() },
                ) { change, _ ->
                    change.consume()
                    // change.position is relative to the handle, which moves as the pane resizes;
                    // adding the handle's window x gives a position that does not drift with it.
                    // The consume call above keeps ancestors from also acting on the drag.
                    currentOnResize(anchor.floatValue + change.position.x)
                }
            }
            .statusBarsPadding()
            .navigationBarsPadding(),
        contentAlignment = Alignment.Center,
    ) {
        // A thin divider with a rounded grip centred over it marks the draggable edge.
        VerticalDivider()
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(32.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.outline),
        )
    }
}
