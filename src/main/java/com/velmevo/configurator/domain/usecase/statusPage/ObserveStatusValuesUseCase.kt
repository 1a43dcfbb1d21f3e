/*
 * Polls the device every three seconds for the values of the visible status items and emits them
 * as display strings. Each cycle sends one command listing all requested tags, parses the reply
 * into raw values keyed by tag, and turns each item's raw value into text with either the Galileo
 * tag parser or the plain value parser. A failed command emits an empty map instead of ending the
 * flow. The loop stops only when the collector cancels or an exception escapes, and the finally
 * block then logs the stop.
 */
package com.velmevo.configurator.domain.usecase.statusPage

import com.velmevo.configurator.domain.models.FilteredElement
import com.velmevo.configurator.domain.models.StatusItem
import com.velmevo.configurator.domain.models.constants.DeviceCommands
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import com.velmevo.configurator.domain.repository.parser.GalileoTagParserRepository
import com.velmevo.configurator.domain.repository.statusPage.StatusResponseParserRepository
import com.velmevo.configurator.domain.repository.statusPage.StatusValueParserRepository
import com.velmevo.configurator.domain.utils.VersionComparator
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

private const val RESPONSE_PREFIX = "GETVALUEBYTAG"

private const val POLL_INTERVAL_MS = 3_000L

class ObserveStatusValuesUseCase @Inject constructor(
    private val connection: ConnectionManagerRepository,
    private val responseParser: StatusResponseParserRepository,
    private val valueParser: StatusValueParserRepository,
    private val galileoParser: GalileoTagParserRepository,
    private val logger: LoggerRepository,
) {

    /**
     * Reads the values every [POLL_INTERVAL_MS] for as long as the flow is collected. With no
     * visible items that have ids, the flow completes without emitting anything.
     */
    operator fun invoke(items: List<FilteredElement<StatusItem>>): Flow<Map<String, String>> = flow {
        val tag = "ObserveStatusValuesUseCase"
        val galileoFormatTags = listOf("33")
        // Items that are hidden or have a blank id are never requested or emitted.
        val visibleItems = items.filter { it.isVisible && it.element.id.isNotBlank() }
        if (visibleItems.isEmpty()) return@flow

        // Items sharing an id produce one tag in the command, but each item is still mapped from
        // the reply below.
        val uniqueIds = visibleItems.map { it.element.id }.distinct()
        // Ids are normalized with 2 for the command, while reply lookup uses 5, so these widths
        // must match what the device sends and what responseParser produces.
        val formattedIds = uniqueIds.map { VersionComparator.normalizeTagId(it, 2) }

        try { while (true) {
            val command = DeviceCommands.getValueByTag(formattedIds)
            // Waits up to 15 seconds and accepts only a response line starting with the
            // GETVALUEBYTAG prefix.
            val result = connection.sendCommand(command, 15_000L) { it.startsWith(RESPONSE_PREFIX) }
            result.fold(
                onSuccess = { rawResponse ->
                    val rawValues = responseParser.parse(rawResponse)
                    logger.d(tag, "rawValues: $rawValues")
                    val displayValues = mutableMapOf<String, String>()
                    for (item in visibleItems) {
                        val el = item.element
                        // An item whose tag is missing from the reply is skipped, so the emitted
                        // map can hold fewer entries than there are visible items.
                        val raw = rawValues[VersionComparator.normalizeTagId(el.id, 5)] ?: continue
                        // Values marked with "B_" and the listed tags are in Galileo tag format.
                        val displayValue = if (raw.contains("B_") || el.id in galileoFormatTags) {
                            // For tag 33 without a "B_" marker, substringAfter returns the whole
                            // raw value.
                            val payload = raw.substringAfter("B_")
                            galileoParser.parse(payload, el)
                        } else {
                            // Only tag 20 is parsed as a time.
                            val isTime = el.id == "20"
                            valueParser.parse(raw, el, isTime)
                        }
                        // Keys combine id and offset, so items reading different offsets of one
                        // tag, such as "33:0" and "33:4", get separate entries.
                        displayValues["${el.id}:${el.offset}"] = displayValue
                    }
                    logger.d(tag, "displayValues: $displayValues")
                    emit(displayValues)
                },
                onFailure = { ex ->
                    logger.e(tag, "sendCommand failed: ${ex.message}")
                    emit(emptyMap<String, String>())
                },
            )
            // The pause follows failed attempts too, so a failing device is retried every three
            // seconds.
            delay(POLL_INTERVAL_MS)
        } } finally {
            // Also runs when collection is cancelled.
            logger.d(tag, "Observation stopped")
        }
    }

}
