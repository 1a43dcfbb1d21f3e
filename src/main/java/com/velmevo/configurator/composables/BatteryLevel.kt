/*
 * Shows a device's battery level as a small icon followed by formatted text, or shows nothing when
 * the level is unknown.
 */
package com.velmevo.configurator.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryFull
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velmevo.configurator.R

@Composable
public fun BatteryLevel(
	batteryLevel: Int?,
) {
	// A null level emits nothing at all, so no empty row or spacer takes up layout space.
	if (batteryLevel == null) return
	Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
		// The icon has no content description because the adjacent text already conveys the level.
		Icon(imageVector = Icons.Default.BatteryFull, contentDescription = null, modifier = Modifier.size(16.dp))
		Spacer(modifier = Modifier.width(4.dp))
		// The level fills the ble_battery_level string resource as its format argument and is
		// shown as given, with no range check or clamping.
		Text(text = stringResource(R.string.ble_battery_level, batteryLevel), style = MaterialTheme.typography.bodySmall)
	}
}
