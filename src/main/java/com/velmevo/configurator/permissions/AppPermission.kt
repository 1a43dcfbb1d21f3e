/*
 * Pairs each group of runtime permission names with the string resource that explains why the app
 * asks for them.
 */
package com.velmevo.configurator.permissions

import android.Manifest
import android.os.Build
import androidx.annotation.StringRes
import com.velmevo.configurator.R

sealed class AppPermission(
    val permissions: List<String>,
    @StringRes val rationaleRes: Int,
) {
    object Bluetooth : AppPermission(
        permissions = buildList {
            /**
             * Below API level S the list stays empty, because BLUETOOTH_SCAN and BLUETOOTH_CONNECT
             * are runtime permissions only from Android 12.
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                add(Manifest.permission.BLUETOOTH_SCAN)
                add(Manifest.permission.BLUETOOTH_CONNECT)
            }
        },
        rationaleRes = R.string.permission_bluetooth_rationale,
    )
}
