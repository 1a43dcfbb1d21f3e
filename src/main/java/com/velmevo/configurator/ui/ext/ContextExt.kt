/*
 * Context helpers for runtime permissions: checking whether one is granted, and opening this app's
 * system settings page.
 */
package com.velmevo.configurator.ui.ext

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

import androidx.core.content.ContextCompat

fun Context.isPermissionGranted(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

fun Context.openAppSettings() {
    // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as the application
    // context.
    startActivity(
        Intent(
            /* action = */ Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            /* uri = */ Uri.fromParts("package", packageName, null),
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}
