/*
 * Intercepts system back presses in Compose so the screen closes only after two presses within two
 * seconds. The first press shows a toast and arms a remembered flag, and a timed effect clears
 * that flag again. A second press while the flag is armed disconnects through the view model and
 * finishes the hosting activity. The caller's consumeFirst check runs before all of this and can
 * swallow a press.
 */
package com.velmevo.configurator.composables

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.velmevo.configurator.R
import com.velmevo.configurator.vms.ConnectionViewModel
import kotlinx.coroutines.delay

@Composable
fun DoubleBackToExitHandler(enabled: Boolean, connVm: ConnectionViewModel, consumeFirst: () -> Boolean = { false }) {
    val context = LocalContext.current
    val exitHint = stringResource(R.string.press_again_to_exit)
    var backPressedOnce by remember { mutableStateOf(false) }

    if (backPressedOnce) {
        // The second press has to come within two seconds of the first one
        LaunchedEffect(backPressedOnce) {
            delay(2000L)
            backPressedOnce = false
        }
    }

    BackHandler(enabled = enabled) {
        // When consumeFirst returns true the press neither arms the flag nor exits.
        if (consumeFirst()) return@BackHandler
        if (backPressedOnce) {
            connVm.disconnect()
            (context as? Activity)?.finish()
        } else {
            backPressedOnce = true
            Toast.makeText(context, exitHint, Toast.LENGTH_SHORT).show()
        }
    }
}
