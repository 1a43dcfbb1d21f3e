/*
 * Centres an indeterminate progress spinner in a Box that takes all the space its parent offers.
 */
package com.velmevo.configurator.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Индикатор загрузки раздела: занимает всё место и стоит по центру. */
@Composable
fun SectionLoading() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // No progress value is given, so it keeps spinning until the caller removes it.
        CircularProgressIndicator()
    }
}
