/*
 * Decides for each screen element whether it is shown and how editable it is, using a native
 * device-spec handle and the user's spec string. invoke sends the status and diagnostic lists
 * through filterElements, which keeps every element and tags it. It sends the settings tree
 * through filterGroups, which drops groups and commands whose requirements fail and rolls
 * parameter access up to commands and then to groups. The handle is only read here, so the caller
 * must keep it alive for the whole call.
 */
package com.velmevo.configurator.domain.usecase.xml

import com.velmevo.configurator.domain.models.AccessLevel
import com.velmevo.configurator.domain.models.AllScreens
import com.velmevo.configurator.domain.models.FilteredElement
import com.velmevo.configurator.domain.models.FilteredXmlConfig
import com.velmevo.configurator.domain.models.SettingsCommand
import com.velmevo.configurator.domain.models.SettingsGroup
import com.velmevo.configurator.domain.models.SharedElement
import com.velmevo.configurator.domain.usecase.deviceSpecs.CheckRequirementsUseCase
import com.velmevo.configurator.domain.usecase.deviceSpecs.CheckUserSpecAccessUseCase

import javax.inject.Inject

class FilterXmlElementsUseCase @Inject constructor(
    private val checkRequirementsUseCase: CheckRequirementsUseCase,
    private val checkUserSpecAccessUseCase: CheckUserSpecAccessUseCase
) {
    /**
     * All three pages are filtered one after another against the same handle and userSpec.
     */
    suspend operator fun invoke(
        allScreens: AllScreens,
        handle: Long,
        userSpec: String
    ): FilteredXmlConfig {
        return FilteredXmlConfig(
            statusPage = filterElements(allScreens.statusPage, handle, userSpec),
            diagnosticPage = filterElements(allScreens.diagnosticPage, handle, userSpec),
            settingsPage = filterGroups(allScreens.settingsPage, handle, userSpec)
        )
    }

    private fun <T : SharedElement> filterElements(
        elements: List<T>,
        handle: Long,
        userSpec: String
    ): List<FilteredElement<T>> {
        // Hidden elements stay in the result with isVisible false and HIDDEN, so the output list
        // lines up with the input. An element with empty reqs is always visible.
        return elements.map { element ->
            val isVisible = if (element.reqs.isNotEmpty()) {
                checkRequirementsUseCase(handle, element.reqs)
            } else {
                true
            }

            val accessLevel = if (isVisible) {
                // A visible element drops to READ_ONLY only when its first requirement trait fails
                // the user-spec check. Empty reqs give no trait, so the element gets FULL.
                val singleTrait = extractSingleTrait(element.reqs)
                if (singleTrait != null && !checkUserSpecAccessUseCase(userSpec, singleTrait)) {
                    AccessLevel.READ_ONLY
                } else {
                    AccessLevel.FULL
                }
            } else {
                AccessLevel.HIDDEN
            }

            FilteredElement(element, isVisible, accessLevel)
        }
    }

    private fun filterGroups(
        groups: List<SettingsGroup>,
        handle: Long,
        userSpec: String
    ): List<FilteredElement<SettingsGroup>> {
        // Unlike filterElements, a group or command whose requirements fail is removed rather than
        // tagged, and every survivor is marked visible.
        return groups.mapNotNull { group ->
            val isGroupVisible = if (group.reqs.isNotEmpty()) {
                checkRequirementsUseCase(handle, group.reqs)
            } else {
                true
            }
            if (!isGroupVisible) return@mapNotNull null

            val filteredCommands = group.commands.mapNotNull { command ->
                val isCommandVisible = if (command.reqs.isNotEmpty()) {
                    checkRequirementsUseCase(handle, command.reqs)
                } else {
                    true
                }
                if (!isCommandVisible) return@mapNotNull null

                // Parameters are never removed: hidden ones stay in the command's params, and one
                // hidden parameter makes the whole command HIDDEN through
                // determineGroupAccessLevel.
                val filteredParams = filterElements(command.params, handle, userSpec)
                val updatedCommand = command.copy(params = filteredParams.map { it.element })
                val commandAccess = determineGroupAccessLevel(filteredParams.map { it.accessLevel })
                FilteredElement(updatedCommand, true, commandAccess)
            }

            // A group whose commands were all removed is still kept, with an empty command list
            // and FULL access.
            val updatedGroup = group.copy(commands = filteredCommands.map { it.element })
            val groupAccess =
                determineGroupAccessLevel(filteredCommands.map { it.accessLevel })
            FilteredElement(updatedGroup, true, groupAccess)
        }
    }

    /**
     * Only the first token counts. The trimmed string is split on plus signs and spaces and a
     * leading "!" is stripped, so "!abc+def" yields "abc". Null or empty input gives null.
     */
    private fun extractSingleTrait(requirements: String?): String? {
        return if (requirements.isNullOrEmpty()) null else {
            requirements.trim().split("+", " ")[0].removePrefix("!")
        }
    }

    /**
     * The most restrictive level wins, HIDDEN over READ_ONLY over FULL. For example, [FULL,
     * READ_ONLY] gives READ_ONLY, and an empty list gives FULL.
     */
    private fun determineGroupAccessLevel(accessLevels: List<AccessLevel>): AccessLevel {
        return when {
            accessLevels.contains(AccessLevel.HIDDEN) -> AccessLevel.HIDDEN
            accessLevels.contains(AccessLevel.READ_ONLY) -> AccessLevel.READ_ONLY
            else -> AccessLevel.FULL
        }
    }
}
