/*
 * Shows the remote fleet for the signed-in account, built on two separate view models:
 * RemoteFleetViewModel drives the list and RemoteDeviceViewModel drives the device card. The
 * search text lives in saveable local state, and every change is passed to fleetVm.search. The
 * list state picks one of four views: a sign-in prompt, a loader, an error message or the
 * group/device list. FleetList derives the current level of the group tree from the Ready state.
 * When the card reports a rename, the list is refreshed. Pressing connect on the card closes it
 * before the remote connection request goes to the connection view model.
 */
package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.model.remote.RemoteDevice
import com.velmevo.configurator.domain.model.remote.RemoteGroup
import com.velmevo.configurator.ui.component.IconRow
import com.velmevo.configurator.ui.component.SectionLoading
import com.velmevo.configurator.ui.component.SectionMessage
import com.velmevo.configurator.ui.theme.deviceNameFontFamily
import com.velmevo.configurator.vms.ConnectionViewModel
import com.velmevo.configurator.vms.RemoteDeviceViewModel
import com.velmevo.configurator.vms.RemoteFleetUiState
import com.velmevo.configurator.vms.RemoteFleetViewModel

/**
 * The remote fleet: group tree with "up", debounced search, device card ([RemoteDeviceSheet])
 * with rename; "connect" on the card opens a remote connection by IMEI through [connVm].
 */
@Composable
fun RemoteFleetSection(connVm: ConnectionViewModel, onSignIn: () -> Unit, modifier: Modifier = Modifier) {
    // The two view models are separate instances: the list state and the card state change on
    // their own, and the card stays open while the list reloads.
    val fleetVm = hiltViewModel<RemoteFleetViewModel>()
    val deviceVm = hiltViewModel<RemoteDeviceViewModel>()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so a
    // hidden screen does not track updates.
    val state by fleetVm.state.collectAsStateWithLifecycle()
    val card by deviceVm.state.collectAsStateWithLifecycle()
    // The field reads its text from here, not from the view model. rememberSaveable keeps the
    // typed text across configuration changes, so the field does not empty itself when the state
    // reloads.
    var query by rememberSaveable { mutableStateOf("") }

    // An accepted rename shows in the list only after it is fetched again.
    LaunchedEffect(card.renamed) {
        // The effect also runs on the first composition; with renamed false it does nothing.
        if (card.renamed) fleetVm.refresh()
    }

    Column(modifier = modifier) {
        // The search field stays above every state but sign-in, so typing survives the reloads.
        if (state !is RemoteFleetUiState.SignInRequired) {
            OutlinedTextField(
                value = query,
                onValueChange = {
                    query = it
                    fleetVm.search(it)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                singleLine = true,
                leadingIcon = ComposableSingletonsRemoteFleetSection.searchIcon,
                placeholder = ComposableSingletonsRemoteFleetSection.searchHint,
            )
        }
        // state is a delegated property and cannot be smart-cast, so it is read once into s before
        // the Error and Ready branches use their fields.
        when (val s = state) {
            // This is the only branch without the search field. The prompt hands control to the
            // caller through onSignIn and does not sign in itself.
            RemoteFleetUiState.SignInRequired -> Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text(
                    stringResource(R.string.dm_sign_in_required),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
                Button(onClick = onSignIn, content = ComposableSingletonsRemoteFleetSection.signInText)
            }
            // Loading and Error replace only the list, so the search field above them stays in
            // place.
            RemoteFleetUiState.Loading -> SectionLoading()
            is RemoteFleetUiState.Error -> Message(s.message)
            is RemoteFleetUiState.Ready -> FleetList(
                state = s,
                onOpenGroup = fleetVm::openGroup,
                onOpenDevice = deviceVm::open,
            )
        }
    }

    // The sheet sits outside the Column and is composed on every pass, whatever the list state, so
    // it always receives the current card state.
    RemoteDeviceSheet(
        state = card,
        onDismiss = deviceVm::close,
        onConnect = { imei ->
            deviceVm.close()
            connVm.connect(ConnectionRequest.Remote(imei))
        },
        onEditName = deviceVm::editName,
        onRename = deviceVm::rename,
    )
}

/**
 * Builds one lazy list in this order: an optional "up" row, an optional empty row, the subgroup
 * rows, then the device rows. The "group:" and "device:" key prefixes keep a group id and an IMEI
 * with the same text from colliding.
 */
@Composable
private fun FleetList(
    state: RemoteFleetUiState.Ready,
    onOpenGroup: (String) -> Unit,
    onOpenDevice: (RemoteDevice) -> Unit,
) {
    // Search results span the whole fleet, so the tree (subgroups and "up") is shown only
    // without a search.
    val browsing = state.search.isBlank()
    // parentId is null at the root (the group has no parent), when groupId is not among groups,
    // and during a search. In each of those cases the "up" row is left out. Example: groups r
    // (parent null) and a (parent r), with groupId a, give parentId r, so "up" opens r; with
    // groupId r it is null.
    val parentId = state.groups.firstOrNull { it.id == state.groupId }?.parentId?.takeIf { browsing }
    // Only direct children of the current group are listed. A search gives no subgroups, so only
    // the matching devices remain.
    val subgroups = if (browsing) state.groups.filter { it.parentId == state.groupId } else emptyList()
    val devices = state.devices
    // The item content objects are rebuilt only when their list or callback changes, not on every
    // recomposition.
    val groupContent = remember(subgroups, onOpenGroup) { GroupItemContent(subgroups, onOpenGroup) }
    val deviceContent = remember(devices, onOpenDevice) { DeviceItemContent(devices, onOpenDevice) }

    LazyColumn(modifier = Modifier.fillMaxSize()) {
        if (parentId != null) {
            item(key = "up") {
                TextButton(
                    onClick = { onOpenGroup(parentId) },
                    modifier = Modifier.padding(horizontal = 8.dp),
                    content = ComposableSingletonsRemoteFleetSection.upButtonContent,
                )
            }
        }
        // While searching, subgroups is always empty, so this row appears exactly when no device
        // matches. The "up" row can still sit above it when browsing.
        if (subgroups.isEmpty() && devices.isEmpty()) {
            item(key = "empty", content = ComposableSingletonsRemoteFleetSection.emptyItem)
        }
        // Keys and content types are looked up by index into the same subgroups list captured
        // here, so they stay aligned with count.
        items(
            count = subgroups.size,
            key = { index -> "group:${subgroups[index].id}" },
            contentType = GroupItemContentType(DefaultItemContentType, subgroups),
        ) { index -> with(groupContent) { Content(index) } }
        // LazyColumn throws on duplicate keys, so every IMEI in devices must be unique.
        items(
            count = devices.size,
            key = { index -> "device:${devices[index].imei}" },
            contentType = DeviceItemContentType(DefaultItemContentType, devices),
        ) { index -> with(deviceContent) { Content(index) } }
    }
}

/** A group row: opens the group. */
@Composable
internal fun GroupRow(group: RemoteGroup, onClick: () -> Unit) {
    // The name takes all the width the count leaves and is cut with an ellipsis, so the device
    // count always stays visible at the row end.
    IconRow(Icons.Filled.Folder, MaterialTheme.colorScheme.primary, onClick) {
        Text(
            text = group.name,
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        Text(
            text = group.devicesCount.toString(),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** A device row: name (or IMEI), IMEI and model, offline mark; opens the device card. */
@Composable
internal fun DeviceRow(device: RemoteDevice, onClick: () -> Unit) {
    // Online and offline devices differ in both icon and tint, and offline ones also get the text
    // label added below.
    IconRow(
        icon = if (device.isOnline) Icons.Filled.Cloud else Icons.Filled.CloudOff,
        tint = if (device.isOnline) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        onClick = onClick,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // A blank name counts as no name, so the title falls back to the IMEI.
            val named = device.name?.takeIf { it.isNotBlank() }
            Text(
                text = named ?: device.imei,
                fontFamily = deviceNameFontFamily,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The IMEI is repeated only when the title shows a name.
            val subtitle = listOfNotNull(named?.let { device.imei }, device.marketingName).joinToString(" · ")
            // Example: name "Truck 7" with marketing name "X1" gives the title "Truck 7" and the
            // subtitle "<imei> · X1". No name and no marketing name give an empty subtitle, and
            // then this second line is not drawn.
            if (subtitle.isNotEmpty()) {
                Text(
                    text = subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        // The offline label is the last child after the weighted column, so it keeps its full
        // width at the right edge.
        if (!device.isOnline) {
            Text(
                text = stringResource(R.string.dm_offline),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/** A message in place of the list (empty, error). */
@Composable
internal fun Message(text: String) = SectionMessage(text)
