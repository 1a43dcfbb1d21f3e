package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.model.chat.CatalogCommand
import com.velmevo.configurator.domain.model.chat.CatalogOption
import com.velmevo.configurator.domain.model.chat.CatalogParam
import com.velmevo.configurator.domain.port.commands.CommandCatalog
import com.velmevo.configurator.domain.port.contract.CommandCatalogSource
import java.util.Locale

/**
 * Real [CommandCatalog] over real assets via [CommandCatalogSource]: adapts the catalog's `entries`
 * list into the [CatalogCommand]s the panelist enumerates and snaps against.
 *
 * Parsing is TOLERANT: entries, params and options that aren't JSON objects are skipped (and the rest
 * still returned) rather than failing the whole catalog.
 */
class AssetCommandCatalog(private val source: CommandCatalogSource) : CommandCatalog {

  override fun visibleCommands(): List<CatalogCommand> {
    // A missing or non-list "entries" value yields an empty catalog rather than an error.
    val entries = source.catalog()["entries"] as? List<*> ?: return emptyList()
    return entries
      .mapNotNull { (it as? Map<*, *>)?.let(::toCatalogCommand) }
      .filter { !it.hidden }
  }

  /**
   * The command's name comes from "testCommand", its display name from "name" and its description
   * from "hint". A missing name becomes "", not null.
   */
  private fun toCatalogCommand(e: Map<*, *>): CatalogCommand = CatalogCommand(
    testCommand = e.string("testCommand").orEmpty(),
    name = e.string("name").orEmpty(),
    hint = e.string("hint"),
    setupTemplate = e.string("setupTemplate"),
    mode = e.string("mode"),
    params = e["params"].asList().mapNotNull { (it as? Map<*, *>)?.let(::toParam) },
    slotRange = e.slotRange(),
    // Developer-tagged commands and retired commands (matched case-insensitively) are hidden from the picker.
    hidden = e.bool("developer") || e.string("testCommand").orEmpty().uppercase(Locale.ROOT) in RETIRED_COMMANDS,
  )

  private fun toParam(p: Map<*, *>): CatalogParam = CatalogParam(
    name = p.string("name").orEmpty(),
    type = p.string("type").orEmpty(),
    hint = p.string("hint"),
    dimension = p.string("dimension"),
    min = p.number("min"),
    max = p.number("max"),
    default = p.scalar("default"),
    options = p["options"].asList().mapNotNull { o ->
      (o as? Map<*, *>)?.let { CatalogOption(name = it.string("name").orEmpty(), value = it.scalar("value").orEmpty()) }
    },
  )

  /** The inclusive `min..max` slot range, or null when it or either bound is missing. */
  private fun Map<*, *>.slotRange(): IntRange? {
    val s = this["slotRange"] as? Map<*, *> ?: return null
    // toInt truncates, so a bound of 2.9 becomes 2. If min is greater than max, the result is an
    // empty range, not null.
    val min = s.number("min")?.toInt() ?: return null
    val max = s.number("max")?.toInt() ?: return null
    return min..max
  }

  /**
   * Blank strings count as absent, the same as a missing key or a non-string value.
   */
  private fun Map<*, *>.string(key: String): String? = (this[key] as? String)?.takeIf { it.isNotBlank() }

  /** A declared param value rendered as text (defaults may be numbers; whole numbers lose the fraction). */
  private fun Map<*, *>.scalar(key: String): String? = when (val v = this[key]) {
    is String -> v.takeIf { it.isNotBlank() }
    is Number -> if (v.toDouble() % 1.0 == 0.0) v.toLong().toString() else v.toString()
    is Boolean -> v.toString()
    else -> null
  }

  /**
   * Only a JSON boolean true counts; the string "true" or the number 1 reads as false.
   */
  private fun Map<*, *>.bool(key: String): Boolean = this[key] == true
  /**
   * Any numeric JSON value is widened to Double; non-numbers give null.
   */
  private fun Map<*, *>.number(key: String): Double? = (this[key] as? Number)?.toDouble()
  /**
   * A missing or non-list value reads as an empty list, so absent params or options never fail.
   */
  private fun Any?.asList(): List<*> = this as? List<*> ?: emptyList<Any>()

  /**
   * Entries here must be uppercase, because they are compared against the uppercased testCommand.
   */
  companion object {
    /** Retired commands, hidden from the picker even when not tagged `"developer": true`. */
    val RETIRED_COMMANDS: Set<String> = setOf("SETSPECS", "SETSPECSXYZ", "ISTESTED")
  }
}
