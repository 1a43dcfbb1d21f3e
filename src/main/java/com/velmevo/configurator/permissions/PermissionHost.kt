package com.velmevo.configurator.permissions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.velmevo.configurator.ui.ext.openAppSettings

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
    // dialog. Once a request has been answered, the system ignores further ones without a rationale.
    var answered by rememberSaveable { mutableStateOf(false) }
    val permissionsState: MultiplePermissionsState =
        rememberMultiplePermissionsState(permission.permissions) { answered = true }

    // Order matters: full grant wins. The else branch covers both never-requested and permanently
    // denied, where shouldShowRationale is false; after an answer its button opens the app settings.
    when {
        permissionsState.allPermissionsGranted -> content()
        permissionsState.shouldShowRationale -> {
            PermissionRationaleScreen(
                text = stringResource(permission.rationaleRes),
                onConfirm = permissionsState::launchMultiplePermissionRequest
            )
        }
        else -> {
            val context = LocalContext.current
            PermissionDeniedScreen(
                onRequestPermission = if (answered) context::openAppSettings else permissionsState::launchMultiplePermissionRequest
            )
        }
    }
}
