/*
 * Draws one lazy-list entry for an index: the group's row, which passes only the group id to
 * onOpenGroup when tapped, followed by a divider.
 */
package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import com.velmevo.configurator.domain.model.remote.RemoteGroup

class GroupItemContent(
    private val items: List<*>,
    private val onOpenGroup: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The cast throws if the item at this index is not a RemoteGroup.
        val group = items[index] as RemoteGroup
        GroupRow(group = group, onClick = { onOpenGroup(group.id) })
        HorizontalDivider()
    }
}
