/*
 * Turns parsed XML device-spec nodes into domain models by copying each field one to one, with no
 * checks or defaults. For a settings group, the mapping goes down into its commands and then their
 * parameters, so one call converts the whole tree and keeps every list in its order.
 */
package com.velmevo.configurator.data.models.extentions

import com.velmevo.configurator.data.models.XmlCommand
import com.velmevo.configurator.data.models.XmlGroup
import com.velmevo.configurator.data.models.XmlItem
import com.velmevo.configurator.data.models.XmlParameter
import com.velmevo.configurator.domain.models.DiagnosticItem
import com.velmevo.configurator.domain.models.SettingsCommand
import com.velmevo.configurator.domain.models.SettingsGroup
import com.velmevo.configurator.domain.models.SettingsParam
import com.velmevo.configurator.domain.models.StatusItem

/** Элемент `<status_page>` → [StatusItem]. */
fun XmlItem.toStatusItem(): StatusItem = StatusItem(
    name = name,
    id = id,
    type = type,
    size = size,
    offset = offset,
    reqs = reqs,
    lsb = lsb
)

/** Элемент `<diagnostic>` → [DiagnosticItem]: id — маска канала, index — номер бита. */
fun XmlItem.toDiagnosticItem(): DiagnosticItem = DiagnosticItem(
    idHex = id,
    name = name,
    bitIndex = index,
    reqs = reqs
)

/** Группа `<settings>` со всеми командами → [SettingsGroup]. */
fun XmlGroup.toSettingsGroup(): SettingsGroup = SettingsGroup(
    name = name,
    commands = commands.map { it.toSettingsCommand() },
    reqs = reqs
)

/**
 * Private, so it is reached only through toSettingsGroup. Its parameters are mapped in the same
 * way, in the same order.
 */
private fun XmlCommand.toSettingsCommand(): SettingsCommand = SettingsCommand(
    name = name,
    params = parameters.map { it.toSettingsParam() },
    reqs = reqs,
    testCommand = testCommand,
    setupTemplate = setupTemplate,
    hint = hint
)

/**
 * Copies the four parameter fields unchanged; an empty default value stays empty.
 */
private fun XmlParameter.toSettingsParam(): SettingsParam = SettingsParam(
    name = name,
    type = type,
    defaultValue = defaultValue,
    reqs = reqs
)
