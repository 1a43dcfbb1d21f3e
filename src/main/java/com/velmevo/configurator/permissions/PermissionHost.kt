package com.velmevo.configurator.permissions

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.rememberMultiplePermissionsState

/**
 * Отрисовывает контент только после выдачи всех разрешений.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun PermissionHost(
    permission: AppPermission,
    content: @Composable () -> Unit
) {
    // Remembered across recompositions; it updates and recomposes once the user answers the system
    // dialog.
    val permissionsState: MultiplePermissionsState =
        rememberMultiplePermissionsState(permission.permissions)

    // Order matters: full grant wins. The else branch covers both never-requested and permanently
    // denied, where shouldShowRationale is false.
    when {
        permissionsState.allPermissionsGranted -> content()
        permissionsState.shouldShowRationale -> {
            PermissionRationaleScreen(
                text = stringResource(permission.rationaleRes),
                onConfirm = permissionsState::launchMultiplePermissionRequest
            )
        }
        else -> {
            PermissionDeniedScreen(onRequestPermission = permissionsState::launchMultiplePermissionRequest)
        }
    }
}
