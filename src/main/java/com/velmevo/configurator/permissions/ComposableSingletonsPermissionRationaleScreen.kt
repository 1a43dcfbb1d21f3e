/*
 * Keeps the allow-button content of the rationale screen as one stored composable lambda, so every
 * use shares the same instance instead of building a new one.
 */
package com.velmevo.configurator.permissions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velmevo.configurator.R

internal object ComposableSingletonsPermissionRationaleScreen {
    // Content of the "allow" button on the rationale screen
    val allowButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.permission_allow))
    }
}
