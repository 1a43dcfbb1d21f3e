/*
 * Keeps two text composables as object fields: a label with no receiver, and a RowScope label
 * meant for row content slots such as button bodies.
 */
package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velmevo.configurator.R

internal object ComposableSingletonsRemoteDeviceSheet {
  val nameLabel:
    @Composable
    () -> Unit = {
      Text(stringResource(R.string.dm_name))
    }

  val renameText:
    @Composable
    RowScope.() -> Unit = {
      Text(stringResource(R.string.dm_rename))
    }
}
