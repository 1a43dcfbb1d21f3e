package com.velmevo.configurator.domain.usecase.plugin

import com.velmevo.configurator.domain.model.plugin.NavEntry
import com.velmevo.configurator.domain.model.plugin.SlotUnresolvedReason

/** Виден ли пункт в меню: слоты неподдерживаемого семейства или без флага скрипта скрыты. */
val NavEntry.isVisibleInMenu: Boolean get() {
    // Non-slot entries give a null reason and are always visible. Other unresolved reasons still
    // show.
    val reason = (this as? NavEntry.Slot)?.unresolvedReason
    return reason != SlotUnresolvedReason.UNSUPPORTED_FAMILY &&
        reason != SlotUnresolvedReason.NO_SCRIPT_FLAG
}

/**
 * Стартовый экран секции: первый видимый пункт меню, либо null, если такого нет.
 * [entries] уже имеют порядок меню ([BuildNavEntries]).
 *
 * Пункты, скрытые из меню, точкой входа не становятся.
 */
fun deviceLandingEntry(entries: List<NavEntry>): NavEntry? =
    entries.firstOrNull(NavEntry::isVisibleInMenu)
