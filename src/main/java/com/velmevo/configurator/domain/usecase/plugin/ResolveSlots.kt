package com.velmevo.configurator.domain.usecase.plugin

import com.velmevo.configurator.domain.model.plugin.DeviceFamily
import com.velmevo.configurator.domain.model.plugin.SlotUnresolvedReason
import com.velmevo.configurator.domain.models.plugin.PluginManifest
import com.velmevo.configurator.domain.models.plugin.PluginRequires
import com.velmevo.configurator.domain.repository.LoggerRepository
import javax.inject.Inject

/**
 * Свёртка плагинов в таблицу «слот → реализация».
 *
 * Критерий выбора — два признака:
 *  - [PluginRequires.deviceFamily] — список допустимых семейств устройств;
 *  - [PluginRequires.scriptFlag] — флаг скрипта, проверяемый поверх семейства.
 *
 * На каждую пару (семейство, флаг) должен приходиться один плагин. Плагин без
 * ограничения по семейству проходит при любом семействе, в том числе когда
 * семейство ещё не известно.
 */
class ResolveSlots @Inject constructor(
    private val log: LoggerRepository,
) {
    /**
     * Returns one entry per slot that some plugin claims. Plugins with a null slot are dropped and
     * never appear in the result. An empty plugin list gives an empty map.
     */
    operator fun invoke(
        plugins: List<PluginManifest>,
        deviceFamily: DeviceFamily?,
        scriptFlags: Set<String> = emptySet(),
    ): Map<String, SlotResolution> {
        // groupBy keeps the input order of plugins within each slot.
        val bySlot = plugins
            .mapNotNull { plugin ->
                val slot = plugin.slot ?: return@mapNotNull null
                slot to plugin
            }
            .groupBy({ (slot, _) -> slot }, { (_, plugin) -> plugin })

        return bySlot.mapValues { (slot, claimants) ->
            val matching = claimants.filter {
                matches(
                    it.requires,
                    deviceFamily,
                    scriptFlags
                )
            }
            when {
                // A slot resolves only when exactly one plugin matches. Zero or several matching
                // plugins leave it unresolved.
                matching.size == 1 -> SlotResolution.Resolved(matching.first())

                // Несколько подходящих плагинов на одном слоте — ошибка манифестов:
                // логируем и оставляем слот без реализации.
                matching.size > 1 -> {
                    log.e(
                        TAG, "конфликт слота '$slot': подходят " +
                                "${matching.joinToString { it.id }}. Каждую пару " +
                                "(deviceFamily, scriptFlag) должен занимать один плагин"
                    )
                    SlotResolution.Unresolved(SlotUnresolvedReason.UNSUPPORTED_FAMILY)
                }

                else -> SlotResolution.Unresolved(missReason(claimants, deviceFamily))
            }
        }
    }

    private fun matches(
        requires: PluginRequires?,
        deviceFamily: DeviceFamily?,
        scriptFlags: Set<String>,
    ): Boolean {
        if (!familyAllowed(requires, deviceFamily)) return false
        // The family is checked first. A plugin without a script flag passes on family alone. Flag
        // "x" matches scriptFlags {"x", "y"} but never an empty set.
        val flag = requires?.scriptFlag ?: return true
        return flag in scriptFlags
    }

    /**
     * Явно задекларированное семейство — жёсткое требование. null при явном
     * требовании — не «подойдёт любое», а «устройство ещё не опознано»:
     * такое устройство не считается подходящим.
     */
    private fun familyAllowed(requires: PluginRequires?, current: DeviceFamily?): Boolean {
        // A missing requires or deviceFamily list allows any family, including a null (unknown)
        // one.
        val required = requires?.deviceFamily ?: return true
        return current != null && current in required
    }

    /**
     * Почему слот не сошёлся:
     *  - семейство подходит хотя бы одному плагину — не хватило флага скрипта;
     *  - есть плагин с явным семейством, а устройства нет — нет устройства;
     *  - есть плагин с явным семейством, но оно не подходит — семейство не поддерживается;
     *  - иначе не хватило флага скрипта.
     */
    private fun missReason(
        claimants: List<PluginManifest>,
        deviceFamily: DeviceFamily?,
    ): SlotUnresolvedReason {
        // Order matters: if any claimant passes on family, the miss is put down to the script
        // flag, even when other claimants declare a family.
        val byFamily = claimants.any { familyAllowed(it.requires, deviceFamily) }
        if (byFamily) return SlotUnresolvedReason.NO_SCRIPT_FLAG
        if (claimants.any { it.requires?.deviceFamily != null }) {
            return if (deviceFamily == null) SlotUnresolvedReason.NO_DEVICE
            else SlotUnresolvedReason.UNSUPPORTED_FAMILY
        }
        return SlotUnresolvedReason.NO_SCRIPT_FLAG
    }

    private companion object {
        const val TAG = "ResolveSlots"
    }
}
