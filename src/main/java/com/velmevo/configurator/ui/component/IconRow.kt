/*
 * Draws a full-width tappable row with an icon, a 12.dp gap and the caller's content, all centred
 * vertically.
 */
package com.velmevo.configurator.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** A clickable list row: a leading icon, then [content]. */
@Composable
fun IconRow(icon: ImageVector, tint: Color, onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    // clickable comes before padding in the chain, so the 16.dp and 12.dp margins are part of the
    // touch target and ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a null contentDescription, accessibility services skip the icon and announce the
        // row from its content.
        Icon(imageVector = icon, contentDescription = null, tint = tint)
        Spacer(Modifier.width(12.dp))
        content()
    }
}
