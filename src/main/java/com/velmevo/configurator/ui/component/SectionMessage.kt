/*
 * Shows one centred text in a Box that fills its parent; padding applied after fillMaxSize keeps
 * the text at least 32.dp from each edge.
 */
package com.velmevo.configurator.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Сообщение раздела (пусто, ошибка): занимает всё место, текст по центру. */
@Composable
fun SectionMessage(text: String) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        // TextAlign.Center also centres each wrapped line, and onSurfaceVariant mutes the text
        // compared with normal content.
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
