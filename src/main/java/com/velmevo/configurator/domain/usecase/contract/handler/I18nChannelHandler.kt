package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.port.plugin.CommandTranslations
import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository
import javax.inject.Inject

/**
 * `i18n.*` channel — `i18n.getLanguage` reports the app language, `i18n.getSDKTranslations` returns an empty map, and
 * `i18n.getCommandTranslations` serves the per-command translation map for the app language.
 */
class I18nChannelHandler @Inject constructor(
    private val locale: AppLocaleRepository,
    private val commandTranslations: CommandTranslations,
) : ChannelHandler {

    override val namespace = "i18n"

    /**
     * getCommandTranslations loads with the same normalized code that getLanguage reports, so the
     * two always agree.
     */
    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "getLanguage" to ContractOperationHandler { _, _ -> language() },
        // The host provides no SDK translations.
        "getSDKTranslations" to ContractOperationHandler { _, _ -> emptyMap<String, Any?>() },
        "getCommandTranslations" to ContractOperationHandler { _, _ -> commandTranslations.load(language()) },
    )

    /** The app language as a lowercase two-letter code, or "en" when it is not supported. */
    private fun language(): String = locale.getLanguageCode().orEmpty().lowercase().take(2).takeIf { it in SUPPORTED } ?: "en"

    /**
     * For example, a languageCode of "PT-br" becomes "pt", and "de" becomes "en".
     */
    private companion object {
        // Supported languages; anything else falls back to English.
        val SUPPORTED = setOf("en", "ru", "es", "pt")
    }
}
