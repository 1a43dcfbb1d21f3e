package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.velmevo.configurator.ui.component.chat.ToolEntry
import com.velmevo.configurator.vms.ToolActivity

/** Содержимое элемента списка инструментов: запись о вызове по индексу. */
fun toolItemContent(
    activities: List<ToolActivity>,
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    ToolEntry(activities[index])
}
