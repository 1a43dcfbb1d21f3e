/*
 * Turns a plugin's icon key into a bundled drawable and draws it, or draws the generic Material
 * extension icon for any other key. The key must match exactly, so "Device" gets the fallback.
 */
package com.velmevo.configurator.ui.component

import androidx.annotation.DrawableRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.velmevo.configurator.R

/**
 * Returns null rather than a default id, which leaves the choice of fallback to the caller.
 */
@DrawableRes
private fun drawableFor(icon: String?): Int? = when (icon) {
    "algorithms" -> R.drawable.algorithms
    "device" -> R.drawable.device
    "diagnostics" -> R.drawable.diagnostics
    "commands" -> R.drawable.commands
    "firmware" -> R.drawable.firmware
    "settings" -> R.drawable.settings
    else -> null
}

/**
 * Иконка пункта меню плагина по [icon]-ключу.
 * Неизвестный/null ключ → [Icons.Default.Extension].
 */
@Composable
fun PluginMenuIcon(icon: String?, contentDescription: String?, modifier: Modifier = Modifier) {
    val res = drawableFor(icon)
    if (res != null) {
        // A drawable resource goes through painterResource, while the fallback uses Icon's
        // ImageVector overload.
        Icon(painterResource(res), contentDescription, modifier)
    } else {
        Icon(Icons.Default.Extension, contentDescription, modifier)
    }
}
