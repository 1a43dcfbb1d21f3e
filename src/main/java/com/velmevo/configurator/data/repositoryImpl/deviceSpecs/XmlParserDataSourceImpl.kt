/*
 * Turns an XML device description held in the app's assets into the three screen lists of
 * AllScreens, walking the text once with an XmlPull parser. parseXmlConfig drives the walk and
 * tracks which section tag it is inside. It maps item tags directly to status or diagnostic
 * entries, and it hands group or treegroup tags inside settings to parseGroup, which hands nested
 * command and param tags on to parseCommand and parseParameter. All of them share one parser
 * cursor: each helper reads attributes while the cursor is on its start tag, and helpers that
 * collect children advance it up to their own end tag, so the caller's next() resumes after that
 * element.
 */
package com.velmevo.configurator.data.repositoryImpl.deviceSpecs

import android.util.Log

import com.velmevo.configurator.data.localRepository.AssetManagerDataSourceRepository
import com.velmevo.configurator.data.models.XmlCommand
import com.velmevo.configurator.data.models.XmlGroup
import com.velmevo.configurator.data.models.XmlItem
import com.velmevo.configurator.data.models.XmlParameter
import com.velmevo.configurator.data.models.extentions.toDiagnosticItem
import com.velmevo.configurator.data.models.extentions.toSettingsGroup
import com.velmevo.configurator.data.models.extentions.toStatusItem
import com.velmevo.configurator.domain.models.AllScreens
import com.velmevo.configurator.domain.models.DiagnosticItem
import com.velmevo.configurator.domain.models.SettingsGroup
import com.velmevo.configurator.domain.models.StatusItem
import com.velmevo.configurator.domain.repository.xml.XmlParserDataSourceRepository

import java.io.ByteArrayInputStream

import javax.inject.Inject

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Depends only on the injected asset source for the text and keeps no state between calls, so
 * every parse builds fresh lists.
 */
class XmlParserDataSourceImpl @Inject constructor(
    private val assetManagerDataSource: AssetManagerDataSourceRepository
) : XmlParserDataSourceRepository {

    /**
     * assetPath is handed to readAssetAsString, and it is that returned text that gets parsed.
     * With no matching tags, all three lists come back empty.
     */
    override suspend fun parseXmlConfig(assetPath: String): AllScreens {
        Log.d("XmlParserDataSource", "Parsing XML from: $assetPath")
        // With namespace processing off, tag names are compared as written, and the null namespace
        // passed to every getAttributeValue call matches plain attribute names.
        val factory = XmlPullParserFactory.newInstance().apply {
            isNamespaceAware = false
        }
        val parser: XmlPullParser = factory.newPullParser()
        // The whole asset is read into one string first and re-encoded with Kotlin's default UTF-8
        // toByteArray, which matches the encoding given to setInput below; if the two disagreed,
        // non-ASCII text would be misread.
        val inputStream = ByteArrayInputStream(
            assetManagerDataSource.readAssetAsString(assetPath).toByteArray()
        )
        parser.setInput(inputStream, "UTF-8")

        val statusItems = mutableListOf<StatusItem>()
        val diagnosticItems = mutableListOf<DiagnosticItem>()
        val settingsGroups = mutableListOf<SettingsGroup>()

        // Remembers which of the three section tags the cursor is inside; it is null before the
        // first one opens and after each one closes, and items or groups met while it is null are
        // not collected.
        var currentSection: String? = null
        var eventType = parser.eventType

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    // Opening a section tag only switches the target list and adds nothing itself;
                    // tags not named here, such as command or param outside a parsed group, are
                    // passed over.
                    when (parser.name) {
                        "status_page" -> currentSection = "status_page"
                        "diagnostic" -> currentSection = "diagnostic"
                        "settings" -> currentSection = "settings"
                        "item" -> {
                            // The item is parsed before the section check, so items outside
                            // status_page and diagnostic, for example directly under settings, are
                            // read and then dropped. parseItem does not move the cursor, so any
                            // child tags of an item are still visited by this loop.
                            val xmlItem = parseItem(parser)
                            when (currentSection) {
                                "status_page" -> {
                                    statusItems.add(xmlItem.toStatusItem()) // Используем экстеншен
                                }
                                "diagnostic" -> {
                                    diagnosticItems.add(xmlItem.toDiagnosticItem()) // Используем экстеншен
                                }
                            }
                        }
                        "treegroup", "group" -> {
                            // A group outside settings is not parsed as a group; its inner tags
                            // then reach this loop one by one, and only item tags among them can
                            // be collected, into whichever section is current.
                            when (currentSection) {
                                "settings" -> {
                                    // parseGroup consumes the whole subtree up to the matching end
                                    // tag, so items, commands and nested groups inside it never
                                    // reach this loop; the name attribute supplies the group's
                                    // title.
                                    settingsGroups.add(parseGroup(parser, "name").toSettingsGroup()) // Используем экстеншен
                                }
                            }
                        }
                    }
                }
                // Any of the three closing section tags clears the section, whichever one was
                // open.
                XmlPullParser.END_TAG -> {
                    when (parser.name) {
                        "status_page", "diagnostic", "settings" -> currentSection = null
                    }
                }
            }
            // Malformed XML makes next() throw XmlPullParserException; nothing here catches it, so
            // the exception leaves parseXmlConfig and no partial result is returned.
            eventType = parser.next()
        }

        // Each list keeps the order in which its tags appear in the document.
        return AllScreens(
            statusPage = statusItems,
            diagnosticPage = diagnosticItems,
            settingsPage = settingsGroups
        )
    }

    /**
     * Reads one item tag's attributes only and leaves the cursor on its start tag. Required text
     * fields fall back to an empty string and size to 0; optional ones stay null when absent.
     * Numbers that don't parse count as absent: size="4" gives 4, size="4b" gives 0, index="x"
     * gives null.
     */
    private fun parseItem(parser: XmlPullParser): XmlItem {
        return XmlItem(
            name = parser.getAttributeValue(null, "name") ?: "",
            id = parser.getAttributeValue(null, "id") ?: "",
            type = parser.getAttributeValue(null, "type") ?: "",
            size = parser.getAttributeValue(null, "size")?.toIntOrNull() ?: 0,
            offset = parser.getAttributeValue(null, "offset") ?: "",
            reqs = parser.getAttributeValue(null, "reqs") ?: "",
            lsb = parser.getAttributeValue(null, "lsb"),
            value = parser.getAttributeValue(null, "value"),
            index = parser.getAttributeValue(null, "index")?.toIntOrNull(),
            dimension = parser.getAttributeValue(null, "dimension"),
            validateRegexp = parser.getAttributeValue(null, "validate_regexp"),
            text = parser.getAttributeValue(null, "text"),
            sizeForServer = parser.getAttributeValue(null, "size_for_server")?.toIntOrNull(),
            cfgType = parser.getAttributeValue(null, "cfg_type"),
            publisher = parser.getAttributeValue(null, "publisher"),
            subscribe = parser.getAttributeValue(null, "subscribe"),
            tableColumn = parser.getAttributeValue(null, "table_column")?.toIntOrNull(),
            flags = parser.getAttributeValue(null, "flags"),
            tag = parser.getAttributeValue(null, "tag"),
            format = parser.getAttributeValue(null, "format"),
            rangeTypeForList = parser.getAttributeValue(null, "range_type"),
            defaultFilterLengthForList = parser.getAttributeValue(null, "default_filter_length")?.toIntOrNull(),
            defaultNullPulseStateForList = parser.getAttributeValue(null, "default_null_pulse_state")?.toIntOrNull(),
            defaultRangeStart1 = parser.getAttributeValue(null, "default_range_start1")?.toIntOrNull(),
            visible = parser.getAttributeValue(null, "visible")
        )
    }

    /**
     * Must be called with the cursor on a group or treegroup start tag: the attributes are read
     * before the loop because getAttributeValue only sees the current start tag, and the loop
     * relies on that same tag to bring depth to 1.
     */
    private fun parseGroup(parser: XmlPullParser, groupNameAttribute: String): XmlGroup {
        val groupName = parser.getAttributeValue(null, groupNameAttribute) ?: ""
        val reqs = parser.getAttributeValue(null, "reqs") ?: ""
        val guiType = parser.getAttributeValue(null, "gui_type")
        val colCount = parser.getAttributeValue(null, "col_count")?.toIntOrNull()
        val tableColumn = parser.getAttributeValue(null, "table_column")?.toIntOrNull()
        val flags = parser.getAttributeValue(null, "flags")

        val commands = mutableListOf<XmlCommand>()
        var eventType = parser.eventType

        // Ends at this group's own closing tag, counting nested group and treegroup tags; commands
        // of nested groups are collected into this one. The parser is left on that end tag, and
        // the caller's next() moves past it.
        var depth = 0
        while (true) {
            val isGroupTag = parser.name == "group" || parser.name == "treegroup"
            // Trace for <group><treegroup><command/></treegroup></group>: depth goes to 1, then 2,
            // the command is parsed, depth drops back to 1 at </treegroup> and reaches 0 at
            // </group>, where the loop stops. Text events report a null name, so they never change
            // depth.
            if (eventType == XmlPullParser.START_TAG && isGroupTag) depth++
            if (eventType == XmlPullParser.END_TAG && isGroupTag && --depth == 0) break
            if (eventType == XmlPullParser.START_TAG && parser.name == "command") {
                // parseCommand leaves the cursor on </command>, so the next() below moves past it,
                // and that end tag never affects depth.
                commands.add(parseCommand(parser))
            }
            eventType = parser.next()
        }

        return XmlGroup(
            name = groupName,
            reqs = reqs,
            guiType = guiType,
            colCount = colCount,
            tableColumn = tableColumn,
            flags = flags,
            commands = commands
        )
    }

    /**
     * Same contract as parseGroup: the cursor must be on the command start tag and attributes are
     * taken first. The loop stops at the first </command> and leaves the cursor there, collecting
     * every param tag met before it, however deeply nested.
     */
    private fun parseCommand(parser: XmlPullParser): XmlCommand {
        val name = parser.getAttributeValue(null, "name") ?: ""
        val setupTemplate = parser.getAttributeValue(null, "setup_template") ?: ""
        val testCommand = parser.getAttributeValue(null, "test_command") ?: ""
        val reqs = parser.getAttributeValue(null, "reqs") ?: ""
        val statusTypeToUpdate = parser.getAttributeValue(null, "status_type_to_update")
        val guiType = parser.getAttributeValue(null, "gui_type")
        val hint = parser.getAttributeValue(null, "hint")
        val cyclicalCmd = parser.getAttributeValue(null, "cyclical_cmd")
        val cyclicalParam = parser.getAttributeValue(null, "cyclical_param")
        val tableColumn = parser.getAttributeValue(null, "table_column")?.toIntOrNull()
        val flags = parser.getAttributeValue(null, "flags")

        val params = mutableListOf<XmlParameter>()
        var eventType = parser.eventType

        while (!(eventType == XmlPullParser.END_TAG && parser.name == "command")) {
            if (eventType == XmlPullParser.START_TAG && parser.name == "param") {
                // For a list-type param, parseParameter has already advanced to </param>; for any
                // other type the cursor is still on <param>, and this loop steps through its
                // children, ignoring everything but further param tags.
                params.add(parseParameter(parser))
            }
            eventType = parser.next()
        }

        return XmlCommand(
            name = name,
            setupTemplate = setupTemplate,
            testCommand = testCommand,
            reqs = reqs,
            statusTypeToUpdate = statusTypeToUpdate,
            guiType = guiType,
            hint = hint,
            cyclicalCmd = cyclicalCmd,
            cyclicalParam = cyclicalParam,
            tableColumn = tableColumn,
            flags = flags,
            parameters = params
        )
    }

    /**
     * Reads all param attributes while the cursor is on its start tag. Integer fields become null
     * when absent or non-numeric, lsb is parsed as a Double here while item tags keep it as text,
     * and name, type and reqs default to an empty string.
     */
    private fun parseParameter(parser: XmlPullParser): XmlParameter {
        val name = parser.getAttributeValue(null, "name") ?: ""
        val id = parser.getAttributeValue(null, "id")?.toIntOrNull()
        val type = parser.getAttributeValue(null, "type") ?: ""
        val reqs = parser.getAttributeValue(null, "reqs") ?: ""
        val guiType = parser.getAttributeValue(null, "gui_type")
        val default = parser.getAttributeValue(null, "default")
        val min = parser.getAttributeValue(null, "min")?.toIntOrNull()
        val max = parser.getAttributeValue(null, "max")?.toIntOrNull()
        val index = parser.getAttributeValue(null, "index")?.toIntOrNull()
        val responseRegExp = parser.getAttributeValue(null, "response_regexp")
        val commandRegExp = parser.getAttributeValue(null, "command_regexp")
        val sizeInArchive = parser.getAttributeValue(null, "size_in_archive")?.toIntOrNull()
        val paramIndex = parser.getAttributeValue(null, "param_idx")?.toIntOrNull()
        val typeBin = parser.getAttributeValue(null, "type_bin")
        val offset = parser.getAttributeValue(null, "offset")?.toIntOrNull()
        val length = parser.getAttributeValue(null, "length")?.toIntOrNull()
        val hint = parser.getAttributeValue(null, "hint")
        val defaultIndex = parser.getAttributeValue(null, "default_index")?.toIntOrNull()
        val size = parser.getAttributeValue(null, "size")?.toIntOrNull()
        val message = parser.getAttributeValue(null, "message")
        val sv = parser.getAttributeValue(null, "sv")
        val dim = parser.getAttributeValue(null, "dimension")
        val count = parser.getAttributeValue(null, "count")?.toIntOrNull()
        val order = parser.getAttributeValue(null, "order")?.toIntOrNull()
        val lsb = parser.getAttributeValue(null, "lsb")?.toDoubleOrNull()
        val text = parser.getAttributeValue(null, "text")
        val linkIndex = parser.getAttributeValue(null, "link_index")?.toIntOrNull()
        val validateRegExp = parser.getAttributeValue(null, "validate_regexp")
        val sizeForServer = parser.getAttributeValue(null, "size_for_server")?.toIntOrNull()
        val cfgType = parser.getAttributeValue(null, "cfg_type")
        val publisher = parser.getAttributeValue(null, "publisher")
        val subscribe = parser.getAttributeValue(null, "subscribe")
        val tableColumn = parser.getAttributeValue(null, "table_column")?.toIntOrNull()
        val flags = parser.getAttributeValue(null, "flags")
        val additionalParameters = parser.getAttributeValue(null, "additional_parameters")

        val settings = parser.getAttributeValue(null, "settings")
        val rangeType = parser.getAttributeValue(null, "range_type")
        val defaultFilterLength = parser.getAttributeValue(null, "default_filter_length")?.toIntOrNull()
        val defaultNullPulseState = parser.getAttributeValue(null, "default_null_pulse_state")?.toIntOrNull()

        val indexInput = parser.getAttributeValue(null, "index_input")?.toIntOrNull()

        // type is matched without regard to case, so "LIST" or "List" also collects options. A
        // list param with no item children gives an empty list, while any other type gives null,
        // so the two cases stay distinguishable.
        val listItems = if (type.equals("list", ignoreCase = true)) {
            // Парсим вложенные <item> для type="list"
            val items = mutableListOf<XmlItem>()
            // The first pass sees the param start tag itself, which matches neither condition; the
            // loop then runs to </param> and leaves the cursor there for parseCommand.
            var eventType = parser.eventType
            while (!(eventType == XmlPullParser.END_TAG && parser.name == "param")) {
                if (eventType == XmlPullParser.START_TAG && parser.name == "item") {
                    val itemName = parser.getAttributeValue(null, "name") ?: ""
                    val value = parser.getAttributeValue(null, "value") ?: ""
                    // Inside this block these values shadow the param-level ones of the same name,
                    // so each option takes its own range_type and defaults, while the XmlParameter
                    // below keeps the param's.
                    val rangeType = parser.getAttributeValue(null, "range_type")
                    val defaultFilterLength = parser.getAttributeValue(null, "default_filter_length")?.toIntOrNull()
                    val defaultNullPulseState = parser.getAttributeValue(null, "default_null_pulse_state")?.toIntOrNull()
                    val defaultRangeStart1 = parser.getAttributeValue(null, "default_range_start1")?.toIntOrNull()
                    val visible = parser.getAttributeValue(null, "visible")
                    // Options carry only name, value, reqs and the list-specific fields. The other
                    // item fields get the same empty-string, 0 or null fallbacks parseItem gives
                    // for missing attributes, except value, which becomes an empty string rather
                    // than null when absent.
                    items.add(XmlItem(
                        name = itemName,
                        id = "",
                        type = "",
                        size = 0,
                        offset = "",
                        reqs = parser.getAttributeValue(null, "reqs") ?: "",
                        lsb = null,
                        value = value,
                        index = null,
                        dimension = null,
                        validateRegexp = null,
                        text = null,
                        sizeForServer = null,
                        cfgType = null,
                        publisher = null,
                        subscribe = null,
                        tableColumn = null,
                        flags = null,
                        tag = null,
                        format = null,
                        rangeTypeForList = rangeType,
                        defaultFilterLengthForList = defaultFilterLength,
                        defaultNullPulseStateForList = defaultNullPulseState,
                        defaultRangeStart1 = defaultRangeStart1,
                        visible = visible
                    ))
                }
                eventType = parser.next()
            }
            items
        } else {
            null
        }

        // items is the only field built from child tags; every other field comes from the param's
        // own attributes.
        return XmlParameter(
            name = name,
            id = id,
            type = type,
            reqs = reqs,
            guiType = guiType,
            defaultValue = default,
            minValue = min,
            maxValue = max,
            index = index,
            responseRegexp = responseRegExp,
            commandRegexp = commandRegExp,
            sizeInArchive = sizeInArchive,
            paramIdx = paramIndex,
            typeBin = typeBin,
            offset = offset,
            length = length,
            hint = hint,
            defaultIndex = defaultIndex,
            size = size,
            message = message,
            sv = sv,
            dimension = dim,
            count = count,
            order = order,
            lsb = lsb,
            text = text,
            linkIndex = linkIndex,
            validateRegexp = validateRegExp,
            sizeForServer = sizeForServer,
            cfgType = cfgType,
            publisher = publisher,
            subscribe = subscribe,
            tableColumn = tableColumn,
            flags = flags,
            additionalParameters = additionalParameters,
            settings = settings,
            rangeType = rangeType,
            defaultFilterLength = defaultFilterLength,
            defaultNullPulseState = defaultNullPulseState,
            indexInput = indexInput,
            items = listItems
        )
    }
}
