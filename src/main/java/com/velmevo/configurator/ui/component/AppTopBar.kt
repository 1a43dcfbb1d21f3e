/*
 * Draws the app's top bar: a menu button, a title built from a DeviceStatus, and three round
 * action buttons. The caller supplies every flag, count and click callback, so the bar holds no
 * state of its own. The status goes to DeviceStatusTitle, which uses Indicator for the coloured
 * dot, primaryText for the main line and details for the secondary line. primaryText uses
 * shortDeviceName, and details uses transportLabel. TopBarAction draws each action and, for
 * notifications, a count badge. Dark-theme previews at the end cover connected, empty, narrow and
 * chat-active states.
 */
package com.velmevo.configurator.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.DeviceHub
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.shell.DeviceStatus
import com.velmevo.configurator.domain.model.shell.DeviceStatusPhase
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.ui.theme.ConfiguratorTheme
import com.velmevo.configurator.ui.theme.statusColors

/**
 * Upper limit for the number shown in the badge: 123 unread is drawn as "99" with no plus sign.
 */
private const val MAX_BADGE_COUNT = 99

/**
 * Side of the square each action button is forced to; the circle shape comes from the filled tonal
 * button itself.
 */
private val ACTION_SIZE = 40.dp

/**
 * Shared by the menu icon and every action icon so they line up at one size.
 */
private val ICON_SIZE = 22.dp

/**
 * Applied only when the unit name is shown, so its two allowed lines fit tighter in the bar.
 */
private val UNIT_NAME_LINE_HEIGHT = 17.sp

/**
 * Actions appear in the order notifications, device manager, chat, each followed by an 8dp spacer,
 * so the last button also sits 8dp from the edge.
 */
@Composable
fun AppTopBar(
    status: DeviceStatus,
    chatActive: Boolean,
    deviceManagerActive: Boolean,
    notificationsActive: Boolean,
    unreadNotifications: Int,
    onMenuClick: () -> Unit,
    onChatClick: () -> Unit,
    onDeviceManagerClick: () -> Unit,
    onNotificationsClick: () -> Unit,
) {
    TopAppBar(
        title = { DeviceStatusTitle(status) },
        navigationIcon = {
            IconButton(onClick = onMenuClick) {
                Icon(
                    imageVector = Icons.Outlined.Menu,
                    contentDescription = stringResource(R.string.shell_menu),
                    modifier = Modifier.size(ICON_SIZE),
                )
            }
        },
        actions = {
            TopBarAction(
                icon = Icons.Outlined.Notifications,
                description = R.string.shell_notifications,
                activeDescription = R.string.shell_notifications_active,
                active = notificationsActive,
                badgeCount = unreadNotifications,
                badgeDescription = R.string.shell_notifications_unread,
                onClick = onNotificationsClick,
            )
            Spacer(Modifier.width(8.dp))
            TopBarAction(
                icon = Icons.Outlined.DeviceHub,
                description = R.string.shell_device_manager,
                activeDescription = R.string.shell_device_manager_active,
                active = deviceManagerActive,
                onClick = onDeviceManagerClick,
            )
            Spacer(Modifier.width(8.dp))
            TopBarAction(
                icon = Icons.Outlined.AutoAwesome,
                description = R.string.shell_chat,
                activeDescription = R.string.shell_chat_active,
                active = chatActive,
                onClick = onChatClick,
            )
            Spacer(Modifier.width(8.dp))
        },
    )
}

// Действие шапки: круглая кнопка с заливкой; активная — primary, неактивная — surfaceContainerHighest.
@Composable
private fun TopBarAction(
    icon: ImageVector,
    description: Int,
    activeDescription: Int,
    active: Boolean,
    onClick: () -> Unit,
    badgeCount: Int = 0,
    badgeDescription: Int? = null,
) {
    val containerColor =
        if (active) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.surfaceContainerHighest
        }
    // The content colour is paired with the container so the icon keeps contrast: onPrimary over
    // primary, onSurfaceVariant over the neutral fill.
    val contentColor =
        if (active) {
            MaterialTheme.colorScheme.onPrimary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
    FilledTonalIconButton(
        onClick = onClick,
        modifier = Modifier.size(ACTION_SIZE),
        colors =
            IconButtonDefaults.filledTonalIconButtonColors(
                containerColor = containerColor,
                contentColor = contentColor,
            ),
    ) {
        // Picks the accessibility label by priority: a positive badge count with a badge string
        // wins over the active state. For example, an active notifications button with 3 unread
        // gets the badge string formatted with 3. The raw count is used here, so 123 is read out
        // even though the badge shows 99.
        val label =
            when {
                badgeDescription != null && badgeCount > 0 ->
                    stringResource(badgeDescription, badgeCount)
                active -> stringResource(activeDescription)
                else -> stringResource(description)
            }
        // Бейдж видим только при badgeCount > 0.
        BadgedBox(
            badge = {
                if (badgeCount > 0) {
                    // coerceAtMost only limits the drawn text; any count above zero still makes
                    // the badge appear.
                    Badge { Text(badgeCount.coerceAtMost(MAX_BADGE_COUNT).toString()) }
                }
            },
        ) {
            Icon(imageVector = icon, contentDescription = label, modifier = Modifier.size(ICON_SIZE))
        }
    }
}

// Заголовок шапки: индикатор фазы, основная строка и строка деталей.
@Composable
private fun DeviceStatusTitle(
    status: DeviceStatus,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot colour depends only on the phase, not on transport or names.
        Indicator(status.phase)
        Spacer(Modifier.width(10.dp))
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            // Имя прибора показывается только для подключённого устройства.
            val unitName = status.unitName.takeIf { status.phase == DeviceStatusPhase.CONNECTED }
            // unitName is already null here unless the phase is CONNECTED, so primaryText's first
            // fallback only applies when connected.
            val title = primaryText(status, unitName)
            Text(
                title,
                style =
                    if (unitName != null) {
                        MaterialTheme.typography.titleSmall.copy(
                            lineHeight = UNIT_NAME_LINE_HEIGHT,
                        )
                    } else {
                        MaterialTheme.typography.titleSmall
                    },
                maxLines = if (unitName != null) 2 else 1,
                overflow = TextOverflow.Ellipsis,
            )
            // details returns an empty string when there is no IMEI and no transport label, and
            // then the second line is left out entirely rather than drawn blank.
            val detailText = details(status)
            if (detailText.isNotEmpty()) {
                Text(
                    detailText,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Maps each phase to a colour: CONNECTING and RECONNECTING share the warning colour, and NONE uses
 * the muted outline colour. The when covers every phase without an else branch, so a new phase
 * must be added here.
 */
@Composable
private fun Indicator(phase: DeviceStatusPhase) {
    val color =
        when (phase) {
            DeviceStatusPhase.CONNECTED -> MaterialTheme.statusColors.success
            DeviceStatusPhase.CONNECTING,
            DeviceStatusPhase.RECONNECTING,
            -> MaterialTheme.statusColors.warning
            DeviceStatusPhase.ERROR -> MaterialTheme.colorScheme.error
            DeviceStatusPhase.NONE -> MaterialTheme.colorScheme.outline
        }
    // An empty 10dp Spacer acts as the dot; clip comes before background so the fill is painted
    // inside the circle.
    Spacer(
        Modifier
            .size(10.dp)
            .clip(CircleShape)
            .background(color),
    )
}

// Первая строка заголовка: для подключённого прибора — unitName, иначе краткое имя
// или подпись «подключено»; для остальных фаз — подпись фазы.
@Composable
private fun primaryText(
    status: DeviceStatus,
    unitName: String?,
): String =
    when (status.phase) {
        // Fallback chain: unit name, then the shortened device name, then the generic connected
        // label. In the connected preview, unitName "Comment widget" wins over the name
        // "605-F(898668-0175D)".
        DeviceStatusPhase.CONNECTED ->
            unitName
                ?: status.name?.let { shortDeviceName(it) }
                ?: stringResource(R.string.status_connected)
        DeviceStatusPhase.CONNECTING -> stringResource(R.string.status_connecting)
        DeviceStatusPhase.RECONNECTING -> stringResource(R.string.status_reconnecting)
        DeviceStatusPhase.ERROR -> stringResource(R.string.status_error)
        DeviceStatusPhase.NONE -> stringResource(R.string.status_no_device)
    }

// Краткое имя прибора: часть до первой скобки, либо всё имя, если эта часть пуста.
fun shortDeviceName(name: String): String {
    // For example, "605-F(898668-0175D)" gives "605-F", and a name with no '(' is just trimmed. A
    // name that starts with '(', such as "(abc)", leaves an empty prefix, so the whole trimmed
    // name is returned.
    val short = name.substringBefore('(').trim()
    return short.ifEmpty { name.trim() }
}

// Вторичная строка: IMEI и транспорт через « · ».
@Composable
private fun details(status: DeviceStatus): String =
    listOfNotNull(
        status.imei,
        status.transport?.let(::transportLabel)?.let { stringResource(it) },
    ).joinToString(" · ")

// Подпись транспорта; для NONE подписи нет.
private fun transportLabel(transport: ConnectionType): Int? =
    when (transport) {
        ConnectionType.USB -> R.string.status_transport_usb
        ConnectionType.BLE -> R.string.status_transport_ble
        ConnectionType.TCP -> R.string.status_transport_tcp
        ConnectionType.REMOTE -> R.string.status_transport_remote
        ConnectionType.NONE -> null
    }

/**
 * A connected device over BLE with a unit name. It has 3 unread with notifications inactive, so
 * the notifications label uses the unread form.
 */
@Preview(name = "AppTopBar: подключено", widthDp = 360, heightDp = 96)
@Composable
private fun AppTopBarConnectedPreview() {
    ConfiguratorTheme(darkTheme = true) {
        AppTopBar(
            status =
                DeviceStatus(
                    phase = DeviceStatusPhase.CONNECTED,
                    transport = ConnectionType.BLE,
                    name = "605-F(898668-0175D)",
                    imei = "123456789012345",
                    unitName = "Comment widget",
                ),
            chatActive = true,
            deviceManagerActive = true,
            notificationsActive = false,
            unreadNotifications = 3,
            onMenuClick = {},
            onChatClick = {},
            onDeviceManagerClick = {},
            onNotificationsClick = {},
        )
    }
}

/**
 * The NONE phase with no IMEI or transport gives an empty details string, so only the no-device
 * line and the outline dot show.
 */
@Preview(name = "AppTopBar: нет прибора (не в чате)", widthDp = 360, heightDp = 96)
@Composable
private fun AppTopBarDisconnectedPreview() {
    ConfiguratorTheme(darkTheme = true) {
        AppTopBar(
            status = DeviceStatus(phase = DeviceStatusPhase.NONE, transport = null, name = null, imei = null),
            chatActive = false,
            deviceManagerActive = false,
            notificationsActive = false,
            unreadNotifications = 0,
            onMenuClick = {},
            onChatClick = {},
            onDeviceManagerClick = {},
            onNotificationsClick = {},
        )
    }
}

/**
 * The phase is CONNECTING, so the long unit name and the device name are ignored and the
 * connecting label is shown. The 123 unread appear as a badge of 99.
 */
@Preview(name = "AppTopBar: очень узкая ширина", widthDp = 320, heightDp = 96)
@Composable
private fun AppTopBarNarrowPreview() {
    ConfiguratorTheme(darkTheme = true) {
        AppTopBar(
            status =
                DeviceStatus(
                    phase = DeviceStatusPhase.CONNECTING,
                    transport = ConnectionType.USB,
                    name = "A very long fleet device name",
                    imei = "123456789012345",
                    unitName = "Production uninterruptible power supply",
                ),
            chatActive = true,
            deviceManagerActive = false,
            notificationsActive = true,
            unreadNotifications = 123,
            onMenuClick = {},
            onChatClick = {},
            onDeviceManagerClick = {},
            onNotificationsClick = {},
        )
    }
}

/**
 * Connected over TCP with a short unit name. Only chat is active, so it alone gets the primary
 * fill.
 */
@Preview(name = "AppTopBar: подключено, ИИ активен", widthDp = 360, heightDp = 96)
@Composable
private fun AppTopBarChatActivePreview() {
    ConfiguratorTheme(darkTheme = true) {
        AppTopBar(
            status =
                DeviceStatus(
                    phase = DeviceStatusPhase.CONNECTED,
                    transport = ConnectionType.TCP,
                    name = "Fleet A",
                    imei = "123456789012345",
                    unitName = "DL05",
                ),
            chatActive = true,
            deviceManagerActive = false,
            notificationsActive = false,
            unreadNotifications = 0,
            onMenuClick = {},
            onChatClick = {},
            onDeviceManagerClick = {},
            onNotificationsClick = {},
        )
    }
}
