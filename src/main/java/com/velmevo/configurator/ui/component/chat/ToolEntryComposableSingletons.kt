/*
 * Provides a sample composable that stacks three ToolEntry rows in a padded column, so that
 * different tool activity states can be seen side by side.
 */
package com.velmevo.configurator.ui.component.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velmevo.configurator.vms.ToolActivity

internal object ToolEntryComposableSingletons {
    val sampleEntries: @Composable () -> Unit = @Composable {
        // The three entries differ in their flags and result: one is ok and done, one is not ok
        // and not done with an empty result, and one is ok but not done.
        Column(modifier = Modifier.padding(12.dp)) { ToolEntry(ToolActivity("1", "commands_search", """{"query":"перезагрузка"}""", ok = true, done = true, result = "найдено 2, показано 2:\n- RESET [set] — Перезагрузка")); ToolEntry(ToolActivity("2", "device_sendCommand", """{"command":"RESET"}""", ok = false, done = false, result = "")); ToolEntry(ToolActivity("3", "diagnostic_start", "{}", ok = true, done = false, result = "Каналы диагностики ещё не загружены")) }
    }
}
