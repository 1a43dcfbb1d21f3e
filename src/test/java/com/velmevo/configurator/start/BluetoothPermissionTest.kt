/*
 * Checks the Bluetooth permission flow of MainActivity under Robolectric with the adapter switched
 * off. The first launch requests the scan permissions, and a denial leads to an Open settings
 * button that starts the app's details settings screen. A second activity, built after the
 * permissions are granted, asks to enable Bluetooth and shows a toast when that request is
 * cancelled. The answer helper feeds a permission result straight into the activity and then runs
 * the main looper, so each assertion sees the app after it has reacted.
 */
package com.velmevo.configurator.start

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import android.provider.Settings
import com.velmevo.configurator.R
import com.velmevo.configurator.permissions.BluetoothPermissions
import com.velmevo.configurator.presentation.MainActivity
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.testing.Semantics
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class BluetoothPermissionTest {

    @Test
    fun bluetoothViewAsksForPermissionOpensSettingsWhenRefusedAndAsksToEnableBluetoothWhenGranted() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        // Bluetooth starts off so that, once permissions are granted, the view reaches the enable
        // request instead of scanning.
        shadowOf(adapter).setEnabled(false)

        // The Device Manager (the startup view) asks for the scan permissions at once.
        val refused = AppHarness.launch()
        // checkNotNull fails the test here if launching made no permission request at all.
        val request = checkNotNull(shadowOf(refused).lastRequestedPermission)
        assertArrayEquals(BluetoothPermissions.scanPermissions, request.requestedPermissions)
        assertTrue(Semantics.texts(refused).contains(refused.getString(R.string.ble_permission_required)))
        // Every requested permission is answered as denied.
        answer(refused, request.requestCode, request.requestedPermissions, PackageManager.PERMISSION_DENIED)
        val openSettings = refused.getString(R.string.open_settings)
        // The button appears only after the denial has been handled and recomposed, so the test
        // polls instead of asserting at once.
        AppHarness.waitUntil { Semantics.texts(refused).contains(openSettings) }
        Semantics.click(refused, openSettings)
        // nextStartedActivity pops the intent the click started; null would mean no settings
        // screen was opened.
        val settings = checkNotNull(shadowOf(refused).nextStartedActivity)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The data Uri names this app's own package, for example "package:" followed by
        // app.packageName.
        assertEquals("package:${app.packageName}", settings.data.toString())

        // Granted (here as the system records it): Bluetooth is off, so the view asks to enable it;
        // a refusal there shows the warning.
        shadowOf(app).grantPermissions(*BluetoothPermissions.scanPermissions)
        // A fresh activity runs the permission check again, now with the permissions already
        // recorded; the refused activity is left as it is.
        val granted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHarness.settle()
        // The enable request goes through startActivityForResult, which is why receiveResult can
        // answer it below.
        val enable = checkNotNull(shadowOf(granted).nextStartedActivityForResult)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.action)
        // RESULT_CANCELED stands for the user declining to turn Bluetooth on.
        shadowOf(granted).receiveResult(enable.intent, Activity.RESULT_CANCELED, null)
        AppHarness.settle()
        assertEquals(granted.getString(R.string.bt_disabled_warning), ShadowToast.getTextOfLatestToast())
    }

    /**
     * The IntArray gives every permission in the request the same result.
     */
    private fun answer(activity: MainActivity, requestCode: Int, permissions: Array<String>, result: Int) {
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(requestCode, permissions, IntArray(permissions.size) { result })
        // Lets the coroutines and recomposition triggered by the result run before the caller
        // asserts.
        AppHarness.settle()
    }
}
