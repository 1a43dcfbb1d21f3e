package com.velmevo.configurator.domain.usecase.plugin

import com.velmevo.configurator.domain.model.plugin.DeviceFamily
import com.velmevo.configurator.domain.model.plugin.NavEntry
import com.velmevo.configurator.domain.model.plugin.PluginsConfig
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.models.plugin.PluginManifest

import javax.inject.Inject

/** Плагины, у которых нет удалённой версии: в REMOTE они не показываются. */
private val PLUGINS_WITHOUT_REMOTE = setOf("commands")

/**
 * Собирает пункты меню: слоты из plugins.json и включённые плагины без слота,
 * отсортированные по порядку.
 *
 * В REMOTE не показываем плагины без удалённой версии ([PLUGINS_WITHOUT_REMOTE]).
 */
class BuildNavEntries @Inject constructor(
    private val resolveSlots: ResolveSlots,
) {
    operator fun invoke(
        manifests: List<PluginManifest>,
        config: PluginsConfig,
        deviceFamily: DeviceFamily?,
        scriptFlags: Set<String> = emptySet(),
        transport: ConnectionType? = null,
    ): List<NavEntry> {
        // A null transport hides nothing; only REMOTE drops plugins listed in
        // PLUGINS_WITHOUT_REMOTE.
        val enabled = enabledManifests(manifests, config)
            .filter { !(transport == ConnectionType.REMOTE && it.id in PLUGINS_WITHOUT_REMOTE) }
        // Slots resolve against the filtered list, so a plugin dropped for REMOTE cannot fill a
        // slot.
        val slotResolutions = resolveSlots(enabled, deviceFamily, scriptFlags)

        // Описанные слоты идут пунктами меню всегда, даже если плагин для слота не найден —
        // недоступность видна через SlotUnresolvedReason.
        val slots = config.slots.map { slot ->
            when (val r = slotResolutions[slot.id]) {
                is SlotResolution.Resolved -> NavEntry.Slot(slot, r.manifest, null)
                is SlotResolution.Unresolved -> NavEntry.Slot(slot, null, r.reason)
                // A slot missing from the resolution map is still shown, with neither a manifest
                // nor a reason.
                null -> NavEntry.Slot(slot, null, null)
            }
        }

        // Slotted manifests appear only through their slot, never as a separate menu item.
        val menu = enabled.filter { it.slot == null }
            .mapNotNull { m ->
                val idx = config.plugins.indexOfFirst { it.id == m.id }
                if (idx < 0) {
                    // Плагина нет в plugins.json: при непустом списке скрываем; при пустом
                    // показываем, порядок берётся из menu.order, а без него — в конец.
                    if (config.plugins.isNotEmpty()) {
                        null
                    } else {
                        NavEntry.Plugin(m, m.menu?.icon, m.menu?.order ?: Int.MAX_VALUE)
                    }
                } else {
                    // Order is the position in plugins.json, so the third entry gets order 2. The
                    // config icon overrides the manifest icon.
                    NavEntry.Plugin(m, config.plugins[idx].icon ?: m.menu?.icon, idx)
                }
            }

        // sortedBy is stable. At equal order, slots stay ahead of plugins, and MAX_VALUE items
        // keep manifest order.
        return (slots + menu).sortedBy { it.order }
    }

    private fun enabledManifests(
        manifests: List<PluginManifest>,
        config: PluginsConfig,
    ): List<PluginManifest> {
        if (config.plugins.isEmpty()) return manifests // пустой конфиг → показываем всё
        // Disabled ids and ids absent from plugins.json are hidden.
        val enabled = config.plugins.filter { it.enabled }.map { it.id }.toSet()
        return manifests.filter { it.id in enabled }
    }
}
