/*
 * Plain JVM tests of the drawer rules, with no Android runner. ResolveSlots maps each slot name to
 * the one manifest that fits the device family and script flags, or to an Unresolved result with a
 * reason. BuildNavEntries uses that resolver together with a PluginsConfig to turn manifests into
 * menu entries, taking order and icons from the config and dropping entries by transport. Every
 * manifest made by plugin() claims the "editor" slot, so editor() reads only that slot's result.
 */
package com.velmevo.configurator.plugin

import com.velmevo.configurator.domain.model.plugin.DeviceFamily
import com.velmevo.configurator.domain.model.plugin.SlotUnresolvedReason
import com.velmevo.configurator.domain.models.plugin.PluginManifest
import com.velmevo.configurator.domain.models.plugin.PluginRequires
import com.velmevo.configurator.testing.QuietLog
import com.velmevo.configurator.domain.model.plugin.NavEntry
import com.velmevo.configurator.domain.model.plugin.PluginConfigEntry
import com.velmevo.configurator.domain.model.plugin.PluginsConfig
import com.velmevo.configurator.domain.model.plugin.SlotDefinition
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.models.plugin.MenuConfig
import com.velmevo.configurator.domain.usecase.plugin.BuildNavEntries
import com.velmevo.configurator.domain.usecase.plugin.ResolveSlots
import com.velmevo.configurator.domain.usecase.plugin.SlotResolution
import org.junit.Assert.assertEquals
import org.junit.Test

/** The drawer's rules: one claimant per slot (ResolveSlots), entries by plugins.json (BuildNavEntries). */
class PluginMenuRulesTest {

    /**
     * One resolver is shared by both tests, and the second also passes it into BuildNavEntries.
     */
    private val resolve = ResolveSlots(QuietLog)

    /**
     * With no families given, the requirement list is null, which the tests below treat as fitting
     * any family, even an unknown one.
     */
    private fun plugin(id: String, vararg families: DeviceFamily, flag: String? = null) = PluginManifest(
        id = id, name = id, version = "1", entry = "index.html", slot = "editor",
        requires = PluginRequires(families.toList().takeIf { it.isNotEmpty() }, flag),
    )

    /**
     * The flag set defaults to empty, so a plugin that needs a flag cannot be resolved unless the
     * caller passes that flag.
     */
    private fun editor(plugins: List<PluginManifest>, family: DeviceFamily?, flags: Set<String> = emptySet()) =
        resolve(plugins, family, flags)["editor"]

    @Test
    fun aSlotTakesTheOneClaimantThatFitsOrSaysWhyNone() {
        val velmevo = plugin("v", DeviceFamily.VELMEVO)
        val ng = plugin("n", DeviceFamily.NG)
        val ngScript = plugin("s", DeviceFamily.NG, flag = "easylogic")
        // Two plugins claim the slot, but only the VELMEVO one fits, so it wins.
        assertEquals(SlotResolution.Resolved(velmevo), editor(listOf(velmevo, ng), DeviceFamily.VELMEVO))
        assertEquals(SlotResolution.Resolved(ngScript), editor(listOf(velmevo, ngScript), DeviceFamily.NG, setOf("easylogic")))
        // With no device family the reason is NO_DEVICE, even though claimants exist.
        assertEquals(SlotResolution.Unresolved(SlotUnresolvedReason.NO_DEVICE), editor(listOf(velmevo, ng), null))
        // No claimant lists NG, so the reason is UNSUPPORTED_FAMILY.
        assertEquals(SlotResolution.Unresolved(SlotUnresolvedReason.UNSUPPORTED_FAMILY), editor(listOf(velmevo), DeviceFamily.NG))
        // The family fits but the "easylogic" flag is missing, so the reason is NO_SCRIPT_FLAG
        // rather than an unsupported family.
        assertEquals(SlotResolution.Unresolved(SlotUnresolvedReason.NO_SCRIPT_FLAG), editor(listOf(ngScript), DeviceFamily.NG))
        // Two that fit is a conflict, not a choice.
        assertEquals(SlotResolution.Unresolved(SlotUnresolvedReason.UNSUPPORTED_FAMILY), editor(listOf(ng, plugin("n2", DeviceFamily.NG)), DeviceFamily.NG))
        // No family requirement fits any device, even an unknown one; a plugin without a slot claims nothing.
        assertEquals(SlotResolution.Resolved(plugin("any")), editor(listOf(plugin("any")), null))
        // A manifest with a null slot adds no key at all, rather than an Unresolved entry.
        assertEquals(emptyMap<String, SlotResolution>(), resolve(listOf(velmevo.copy(slot = null)), DeviceFamily.VELMEVO))
    }

    @Test
    fun theMenuFollowsPluginsJsonWithSlotsInTheirPlace() {
        val build = BuildNavEntries(resolve)
        // These manifests claim no slot and carry only a menu order, used when the config lists
        // nothing.
        fun page(id: String, order: Int) = PluginManifest(id, id, "1", "index.html", menu = MenuConfig(id, order))
        val manifests = listOf(page("device", 1), page("commands", 2), page("firmware", 3), page("hidden", 4),
            plugin("editor-v", DeviceFamily.VELMEVO))
        // The config lists firmware first; the fourth argument is false only for "hidden", which
        // is missing from both menus built from this config.
        val config = PluginsConfig(
            plugins = listOf("firmware", "device", "commands", "hidden").map { PluginConfigEntry(it, "icon-$it", null, it != "hidden") } +
                PluginConfigEntry("editor-v", null, "editor", true),
            slots = listOf(SlotDefinition("editor", null, 1, "Editor", emptyMap())),
        )
        fun keys(entries: List<NavEntry>) = entries.map { it.key }
        val usb = build(manifests, config, DeviceFamily.VELMEVO, transport = ConnectionType.USB)
        // Order follows the config, and the slot appears as "slot:editor" where its claimant is
        // listed; device and commands come after it despite their lower menu order.
        assertEquals(listOf("firmware", "slot:editor", "device", "commands"), keys(usb))
        // The slot entry carries the id of the plugin that resolved it, and the icon comes from
        // the config entry.
        assertEquals("editor-v", usb[1].pluginId)
        assertEquals("icon-firmware", usb[0].icon)
        // Remote hides commands; an unresolved slot stays in the menu with its reason.
        val remote = build(manifests, config, DeviceFamily.NG, transport = ConnectionType.REMOTE)
        // The NG family leaves the editor slot without a fitting claimant, yet the slot entry
        // stays; REMOTE transport drops commands.
        assertEquals(listOf("firmware", "slot:editor", "device"), keys(remote))
        // With PluginsConfig.EMPTY and no family, every manifest without a slot is listed by menu
        // order, including "hidden", and the editor claimant is left out.
        assertEquals(SlotUnresolvedReason.UNSUPPORTED_FAMILY, (remote[1] as NavEntry.Slot).unresolvedReason)
        // An empty plugins list shows every unslotted manifest by its menu order.
        assertEquals(listOf("device", "commands", "firmware", "hidden"), keys(build(manifests, PluginsConfig.EMPTY, null)))
    }
}
