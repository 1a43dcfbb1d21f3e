/*
 * Adds a screen-reader custom action that runs a refresh callback, and exposes it only while
 * refresh is enabled.
 */
package com.velmevo.configurator.ui.ext

import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics

/**
 * Кастомное действие обновления для скринридера;
 * когда [enabled] = false, список действий пуст.
 */
fun Modifier.refreshAction(label: String, enabled: Boolean, onRefresh: () -> Unit): Modifier =
    this.semantics {
        customActions = if (enabled) {
            listOf(
                CustomAccessibilityAction(label) {
                    onRefresh()
                    // Reports the action as handled once onRefresh returns, whatever the refresh
                    // itself does.
                    true
                },
            )
        } else {
            emptyList()
        }
    }
