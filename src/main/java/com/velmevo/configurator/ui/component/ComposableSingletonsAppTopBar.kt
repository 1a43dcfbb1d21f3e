/*
 * Holds fixed composable lambdas: a menu icon whose content description comes from string
 * resources, and AppTopBar instances built with hard-coded DeviceStatus values. These cover a
 * connected BLE hub, the same hub with the first boolean set and count 3, no device, and a remote
 * hub with long labels. Each lambda is created once as a property of the object, so every use
 * shares that instance. AppTopBar arguments are passed by position, so these calls depend on its
 * parameter order.
 */
package com.velmevo.configurator.ui.component

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.shell.DeviceStatus
import com.velmevo.configurator.domain.model.shell.DeviceStatusPhase
import com.velmevo.configurator.domain.models.ConnectionType

@Suppress("ktlint", "ComposableLambdaParameterPosition")
internal object ComposableSingletonsAppTopBar {
    val menuIcon: @Composable () -> Unit = { Icon(Icons.Filled.Menu, contentDescription = stringResource(R.string.menu)) }

    val connectedBle: @Composable () -> Unit = {
        AppTopBar(
            DeviceStatus(DeviceStatusPhase.CONNECTED, "Velmevo 10 HUB", ConnectionType.BLE, "861234567890123"),
            false,
            false,
            false,
            0,
            {},
            {},
            {},
            {},
        )
    }

    /**
     * This is the same device as connectedBle, but the first boolean is true and the count is 3,
     * which gives the bar its flagged state.
     */
    val connectedBleFlagged: @Composable () -> Unit = {
        AppTopBar(
            DeviceStatus(DeviceStatusPhase.CONNECTED, "Velmevo 10 HUB", ConnectionType.BLE, "861234567890123"),
            true,
            false,
            false,
            3,
            {},
            {},
            {},
            {},
        )
    }

    /**
     * Phase NONE with null name, connection type and identifier gives the bar its no-device input.
     */
    val noDevice: @Composable () -> Unit = {
        AppTopBar(
            DeviceStatus(DeviceStatusPhase.NONE, null, null, null),
            false,
            false,
            false,
            0,
            {},
            {},
            {},
            {},
        )
    }

    /**
     * Uses the five-argument DeviceStatus form with REMOTE connection type, a long hub name and a
     * long extra label, so the bar has to lay out lengthy text.
     */
    val remoteHyster: @Composable () -> Unit = {
        AppTopBar(
            DeviceStatus(
                DeviceStatusPhase.CONNECTED,
                "Velmevo 7x Wi-Fi Hub v2 (GS7X_0031)",
                ConnectionType.REMOTE,
                "861234567890123",
                "Погрузчик Hyster №14 (склад Южный, ворота 3)",
            ),
            true,
            false,
            false,
            3,
            {},
            {},
            {},
            {},
        )
    }
}
