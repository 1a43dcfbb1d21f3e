/*
 * Builds the app's root screen from a plugin navigation view model, a connection view model and a
 * notification view model. While plugin state is loading it shows only a splash text. Once ready,
 * it shows a modal drawer listing plugin entries and shell views, and a scaffold whose top bar
 * toggles shell views. The scaffold hosts the navigation graph, the PIN dialog, USB handling and
 * the back-press handlers, and a docked chat pane sits beside it on wide screens. New error
 * notices are announced once each as snackbars, and state flows from the view models through
 * `collectAsStateWithLifecycle` into the drawer, the top bar and the nav host.
 */
package com.velmevo.configurator.presentation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemColors
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.velmevo.configurator.R
import com.velmevo.configurator.composables.ControlUsbState
import com.velmevo.configurator.composables.DoubleBackToExitHandler
import com.velmevo.configurator.composables.PinDialog
import com.velmevo.configurator.domain.model.plugin.BadgeVariant
import com.velmevo.configurator.domain.model.plugin.NavEntry
import com.velmevo.configurator.domain.model.plugin.PluginBadge
import com.velmevo.configurator.domain.model.plugin.PluginNavigationUiState
import com.velmevo.configurator.domain.model.shell.ShellBackAction
import com.velmevo.configurator.domain.model.shell.ShellView
import com.velmevo.configurator.domain.model.shell.shellBackAction
import com.velmevo.configurator.domain.model.shell.unreadCount
import com.velmevo.configurator.domain.usecase.plugin.isVisibleInMenu
import com.velmevo.configurator.navigation.AppNavHost
import com.velmevo.configurator.plugin.PluginViewRegistry
import com.velmevo.configurator.screens.ChatPane
import com.velmevo.configurator.screens.SIDE_BY_SIDE_MIN_WIDTH
import com.velmevo.configurator.ui.component.AppTopBar
import com.velmevo.configurator.ui.component.PluginMenuIcon
import com.velmevo.configurator.ui.component.titleOf
import com.velmevo.configurator.ui.theme.statusColors
import com.velmevo.configurator.vms.BleScanViewModel
import com.velmevo.configurator.vms.ConnectionViewModel
import com.velmevo.configurator.vms.NotificationViewModel
import com.velmevo.configurator.vms.PluginNavigationViewModel
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Root shell for the plugin UI: a navigation drawer with plugin and shell entries, a
 * `Scaffold` with [AppTopBar], snackbar announcements of new errors, the plugin content
 * via [AppNavHost] and, on wide screens, a docked chat pane. While the plugin state is
 * [PluginNavigationUiState.Loading] a splash text is shown instead.
 */
@Composable
fun PluginHost(
    pluginVm: PluginNavigationViewModel,
    connVm: ConnectionViewModel,
    bleVm: BleScanViewModel,
    navController: NavHostController,
    viewRegistry: PluginViewRegistry,
) {
    // Every flow below is collected with `collectAsStateWithLifecycle`, so collection pauses while
    // the lifecycle is below started and resumes with the latest value.
    val state by pluginVm.state.collectAsStateWithLifecycle()
    val shellView by pluginVm.shellView.collectAsStateWithLifecycle()
    val atStartupView by pluginVm.atStartupView.collectAsStateWithLifecycle()
    // The drawer starts closed and is opened only by the top bar's menu button, because gestures
    // are enabled only while it is already open.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val showPinDialog by connVm.showPinDialog.collectAsStateWithLifecycle()
    val deviceStatus by connVm.deviceStatus.collectAsStateWithLifecycle()
    // This one notification view model feeds the unread badge, the snackbar announcements and the
    // nav host, so all three see the same items.
    val notificationVm: NotificationViewModel = hiltViewModel()
    val notifications by notificationVm.items.collectAsStateWithLifecycle()

    val snackbarHostState = remember { SnackbarHostState() }
    // Holds the next error waiting to be announced; it is null when there is nothing to show.
    val notice by notificationVm.errorToAnnounce.collectAsStateWithLifecycle()

    // Each new notice (id/version) is announced once as a snackbar; its action
    // opens the Notifications shell view.
    val notificationTitleRes = notice?.let { titleOf(it.kind) }
    // `stringResource` is composable, so the title has to be resolved here during composition; it
    // cannot be called inside the effect's coroutine.
    val notificationTitle = notificationTitleRes?.let { stringResource(it) }
    val notificationAction = stringResource(R.string.notifications_show)
    val noticeId = notice?.id
    val noticeVersion = notice?.version
    // Keying on both id and version restarts the effect when the same notice is updated. A restart
    // cancels the suspended `showSnackbar`, so a replaced notice never reaches `markAnnounced`.
    LaunchedEffect(noticeId, noticeVersion) {
        // With no pending notice or no resolved title, the effect ends without showing or marking
        // anything.
        val current = notice ?: return@LaunchedEffect
        val title = notificationTitle ?: return@LaunchedEffect
        // This call suspends until the snackbar is dismissed, times out or its action is tapped.
        // Only then does the code below run.
        val result = snackbarHostState.showSnackbar(
            message = title,
            actionLabel = notificationAction,
            withDismissAction = true,
            duration = SnackbarDuration.Short,
        )
        // Mark only the notice that was actually presented.
        notificationVm.markAnnounced(current)
        // Dismissal or timeout only marks the notice. The action also opens the Notifications
        // view.
        if (result == SnackbarResult.ActionPerformed) {
            pluginVm.openShellView(ShellView.Notifications)
        }
    }

    // The current route is observed as state, so the double-back handler is re-enabled or disabled
    // whenever navigation changes. It is null until the graph has a destination.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val route = backStackEntry?.destination?.route

    when (val s = state) {
        is PluginNavigationUiState.Loading -> {
            // The splash fills the screen and sits in its top-start corner, because the box sets
            // no content alignment.
            Box(
                modifier = Modifier.fillMaxSize(),
            ) {
                Text(stringResource(R.string.plugin_splash_loading))
            }
        }
        is PluginNavigationUiState.Ready -> {
            // The drawer is only composed in the Ready state, so drawer items can read `s.entries`
            // and `s.badges` directly.
            ModalNavigationDrawer(
                drawerState = drawerState,
                gesturesEnabled = drawerState.isOpen,
                drawerContent = {
                    ModalDrawerSheet {
                        // The trailing lambda closes the drawer in a coroutine, because `close()`
                        // suspends while it animates.
                        DrawerItems(s, shellView, pluginVm) {
                            scope.launch { drawerState.close() }
                        }
                    }
                },
            ) {
                BoxWithConstraints {
                    // Chat is docked only when it is the open shell view and the measured width
                    // reaches the side-by-side minimum. On a narrower screen, chat stays a shell
                    // view inside the nav host.
                    val wideChat = shellView == ShellView.Chat &&
                        maxWidth >= SIDE_BY_SIDE_MIN_WIDTH
                    // The main column takes the remaining width; a docked chat pane
                    // sits beside it when the screen is wide enough.
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // `weight(1f)` gives the scaffold whatever width the chat pane leaves;
                        // with no pane it takes the full row. `imePadding` keeps content above the
                        // soft keyboard.
                        Scaffold(
                            modifier = Modifier
                                .weight(1f)
                                .imePadding(),
                            topBar = {
                                AppTopBar(
                                    status = deviceStatus,
                                    chatActive = shellView == ShellView.Chat,
                                    deviceManagerActive = shellView == ShellView.DeviceManager,
                                    notificationsActive = shellView == ShellView.Notifications,
                                    unreadNotifications = notifications.unreadCount(),
                                    onMenuClick = { scope.launch { drawerState.open() } },
                                    onChatClick = {
                                        pluginVm.toggleShellView(ShellView.Chat)
                                    },
                                    onDeviceManagerClick = {
                                        pluginVm.toggleShellView(ShellView.DeviceManager)
                                    },
                                    onNotificationsClick = {
                                        pluginVm.toggleShellView(ShellView.Notifications)
                                    },
                                )
                            },
                            snackbarHost = { SnackbarHost(snackbarHostState) },
                        ) { innerPadding ->
                            // While chat is docked beside the main column, the main
                            // column shows no shell view.
                            val shellViewOverride = if (wideChat) ShellView.None else null
                            // The override is `ShellView.None` only when chat is docked, and null
                            // otherwise, so the nav host then uses `shellView` as is. A completed
                            // connection closes any shell view, and sign-in opens the Account
                            // view.
                            AppNavHost(
                                navController = navController,
                                padding = innerPadding,
                                bleVm = bleVm,
                                connVm = connVm,
                                notificationVm = notificationVm,
                                pluginState = s,
                                shellView = shellView,
                                shellViewOverride = shellViewOverride,
                                viewRegistry = viewRegistry,
                                onConnected = { pluginVm.closeShellView() },
                                onSignIn = {
                                    pluginVm.openShellView(ShellView.Account)
                                },
                            )

                            // Whether the dialog shows is decided entirely by the connection view
                            // model. Submitting passes the entered PIN back to it, and dismissing
                            // reports a cancel.
                            PinDialog(
                                visible = showPinDialog,
                                onSubmit = { connVm.onPinEntered(it) },
                                onDismiss = { connVm.onPinCanceled() },
                            )

                            // The current back action decides which of the handlers
                            // below takes the back press.
                            val backAction = shellBackAction(
                                drawerOpen = drawerState.isOpen,
                                shellView = shellView,
                                atStartupView = atStartupView,
                            )
                            // This is the plugin id of the selected entry. It is null when no
                            // entry matches `selectedKey` or the matching entry carries no plugin
                            // id.
                            val currentPluginId = s.entries
                                .firstOrNull { it.key == s.selectedKey }
                                ?.pluginId
                            // The handler is enabled only on the "plugins" route and only when the
                            // back action is ExitApp. Because `backAction` holds one value, it
                            // never competes with the two `BackHandler`s below.
                            DoubleBackToExitHandler(
                                enabled = route == "plugins" &&
                                    backAction == ShellBackAction.ExitApp,
                                connVm = connVm,
                                consumeFirst = {
                                    val view = viewRegistry.view(currentPluginId)
                                    if (view != null && view.canGoBack()) {
                                        // A plugin view that has its own history consumes the
                                        // press by stepping back, and reports true.
                                        view.goBack()
                                        true
                                    } else {
                                        // False means the plugin view had nothing to undo, so the
                                        // press is left to the exit handler.
                                        false
                                    }
                                },
                            )

                            // Device attachment reported through the USB state handling is
                            // forwarded to the plugin view model.
                            ControlUsbState(connVm) {
                                pluginVm.onDeviceAttached()
                            }

                            // Enabled only for the CloseDrawer action. The close runs in a
                            // coroutine because it suspends during the animation.
                            BackHandler(enabled = backAction == ShellBackAction.CloseDrawer) {
                                scope.launch { drawerState.close() }
                            }
                            // Enabled only for the LeaveShellView action. Closing the shell view
                            // returns the main column to the selected plugin entry.
                            BackHandler(enabled = backAction == ShellBackAction.LeaveShellView) {
                                pluginVm.closeShellView()
                            }
                        }

                        // The pane is handed the full measured width, not only the part the
                        // scaffold leaves free.
                        if (wideChat) {
                            ChatPane(
                                available = this@BoxWithConstraints.maxWidth,
                                onSignIn = {
                                    pluginVm.openShellView(ShellView.Account)
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

// Width of the bar drawn at the start edge of a selected drawer item.
private val SELECTION_BAR_WIDTH = 3.dp

// Draws a primary-colored bar along the start edge when the item is selected.
@Composable
private fun Modifier.selectionBar(selected: Boolean): Modifier {
    // The theme color is read here in composable scope, because the `drawBehind` lambda is not
    // composable and cannot read `MaterialTheme`.
    val selectionBarColor = MaterialTheme.colorScheme.primary
    return drawBehind {
        if (selected) {
            // The rectangle starts at the draw origin and spans the item's full height. Its width
            // is 3.dp converted to pixels, for example 9 px at density 3.
            drawRect(
                color = selectionBarColor,
                size = Size(width = SELECTION_BAR_WIDTH.toPx(), height = size.height),
            )
        }
    }
}

/**
 * Lists every plugin entry first, then a divider, then the Feedback, App settings and Account
 * items. Each click runs its view model action before closing the drawer, and only these three
 * shell views have drawer rows, so Chat, Device manager and Notifications are reached from the top
 * bar.
 */
@Composable
private fun DrawerItems(
    ready: PluginNavigationUiState.Ready,
    shellView: ShellView,
    pluginVm: PluginNavigationViewModel,
    onCloseDrawer: () -> Unit,
) {
    // Every entry is passed on, including hidden ones; `PluginDrawerItem` drops those that are not
    // visible in the menu.
    ready.entries.forEach { entry ->
        val pluginBadge = entry.pluginId?.let { ready.badges[it] }
        // A plugin row is highlighted only while no shell view is open. Opening any shell view
        // moves the highlight to that view's row, or to no row at all.
        val isSelected = entry.key == ready.selectedKey && shellView == ShellView.None
        PluginDrawerItem(
            entry = entry,
            badge = pluginBadge,
            selected = isSelected,
            onClick = {
                pluginVm.selectEntry(entry.key)
                onCloseDrawer()
            },
        )
    }

    // The 8.dp vertical padding separates plugin entries from the fixed shell items.
    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

    // Shell rows are selected by matching `shellView`, so the highlight follows the view model
    // whether the view was opened here or elsewhere.
    ShellDrawerItem(
        icon = Icons.Outlined.MailOutline,
        label = stringResource(R.string.shell_feedback),
        selected = shellView == ShellView.Feedback,
        onClick = {
            pluginVm.openShellView(ShellView.Feedback)
            onCloseDrawer()
        },
    )
    ShellDrawerItem(
        icon = Icons.Outlined.Settings,
        label = stringResource(R.string.shell_app_settings),
        selected = shellView == ShellView.AppSettings,
        onClick = {
            pluginVm.openShellView(ShellView.AppSettings)
            onCloseDrawer()
        },
    )
    ShellDrawerItem(
        icon = Icons.Outlined.AccountCircle,
        label = stringResource(R.string.shell_account),
        selected = shellView == ShellView.Account,
        onClick = {
            pluginVm.openShellView(ShellView.Account)
            onCloseDrawer()
        },
    )
}

/**
 * Draws one plugin or slot row, or nothing when the entry is hidden from the menu.
 */
@Composable
private fun PluginDrawerItem(
    entry: NavEntry,
    badge: PluginBadge?,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Entries hidden from the menu get no row.
    if (!entry.isVisibleInMenu) return
    // The row uses the same bar modifier, rectangular shape and colors as the shell rows, so both
    // kinds look the same.
    NavigationDrawerItem(
        selected = selected,
        onClick = onClick,
        label = { Text(entryLabel(entry)) },
        icon = { PluginMenuIcon(entry.icon, null) },
        badge = if (badge != null) {
            { PluginBadgeChip(badge) }
        } else {
            // A null badge lambda leaves the badge slot out entirely instead of drawing an empty
            // chip.
            null
        },
        modifier = Modifier.selectionBar(selected = selected),
        shape = RectangleShape,
        colors = drawerItemColors(),
    )
}

@Composable
private fun PluginBadgeChip(badge: PluginBadge) {
    // The `when` covers all three variants: INFO uses the primary color, WARNING the theme's
    // status warning color and ERROR the error color.
    val chipColor = when (badge.variant) {
        BadgeVariant.INFO -> MaterialTheme.colorScheme.primary
        BadgeVariant.WARNING -> MaterialTheme.statusColors.warning
        BadgeVariant.ERROR -> MaterialTheme.colorScheme.error
    }
    // Clipping comes before the background, so the color fills only the circle. The 20.dp minimum
    // keeps a one-digit badge round, while longer text plus the 6.dp side padding stretches it
    // into a pill.
    Box(
        modifier = Modifier
            .defaultMinSize(minWidth = 20.dp, minHeight = 20.dp)
            .clip(CircleShape)
            .background(chipColor)
            .padding(horizontal = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        // White text is drawn on every variant color, and `maxLines = 1` keeps the chip from
        // growing taller.
        Text(
            text = badge.text,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Draws a fixed shell row with a vector icon. Like plugin rows, it has no content description, so
 * the label alone names it.
 */
@Composable
private fun ShellDrawerItem(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Shell rows never take a badge; everything else matches plugin rows.
    NavigationDrawerItem(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        icon = { Icon(imageVector = icon, contentDescription = null) },
        modifier = Modifier.selectionBar(selected = selected),
        shape = RectangleShape,
        colors = drawerItemColors(),
    )
}

// The selected row keeps a transparent container; the selection bar marks it instead.
@Composable
private fun drawerItemColors(): NavigationDrawerItemColors =
    NavigationDrawerItemDefaults.colors(
        selectedContainerColor = Color.Transparent,
        selectedIconColor = MaterialTheme.colorScheme.primary,
        unselectedIconColor = MaterialTheme.colorScheme.onSurface,
        selectedTextColor = MaterialTheme.colorScheme.primary,
        unselectedTextColor = MaterialTheme.colorScheme.onSurface,
    )

/**
 * Plugin entries are named by manifest id, and slot entries by their definition's label for the
 * device language code, for example "en" or "de".
 */
@Composable
private fun entryLabel(entry: NavEntry): String = when (entry) {
    is NavEntry.Plugin -> pluginName(entry.manifest.id, entry.manifest.name)
    is NavEntry.Slot -> entry.definition.label(Locale.getDefault().language)
}

/**
 * Six known plugin ids map to localized string resources. Any other id shows the name from its
 * manifest as is.
 */
@Composable
private fun pluginName(pluginId: String, manifestName: String): String = when (pluginId) {
    "algorithms" -> stringResource(R.string.plugin_name_algorithms)
    "device" -> stringResource(R.string.plugin_name_device)
    "diagnostics" -> stringResource(R.string.plugin_name_diagnostics)
    "commands" -> stringResource(R.string.plugin_name_commands)
    "firmware" -> stringResource(R.string.plugin_name_firmware)
    "settings" -> stringResource(R.string.plugin_name_settings)
    else -> manifestName
}

/** Title for the current shell view, or the selected entry when no shell view is open. */
@Composable
private fun title(pluginState: PluginNavigationUiState.Ready, shellView: ShellView): String =
    when (shellView) {
        ShellView.AppSettings -> stringResource(R.string.shell_app_settings)
        ShellView.Account -> stringResource(R.string.shell_account)
        ShellView.DeviceManager -> stringResource(R.string.shell_device_manager)
        ShellView.Feedback -> stringResource(R.string.shell_feedback)
        ShellView.Chat -> stringResource(R.string.shell_chat)
        ShellView.Notifications -> stringResource(R.string.shell_notifications)
        // With no shell view open, the title is the selected entry's label. When no entry is
        // selected it falls back to the generic plugins title.
        ShellView.None -> pluginState.selectedEntry?.let { entryLabel(it) }
            ?: stringResource(R.string.plugins_title)
    }
