/*
 * Serves the settings namespace to plugins with a single get operation. It reads the current app
 * settings from the repository and reshapes them with a language code derived from the app locale.
 * Nothing is cached, so each call reads afresh.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.model.settings.toPluginShape
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository
import com.velmevo.configurator.domain.repository.appSettings.AppSettingsRepository
import com.velmevo.configurator.domain.repository.gson.PluginArgs
import kotlinx.coroutines.flow.first
import javax.inject.Inject

/**
 * `settings.*` — App Settings сервис. [get] отдаёт текущие настройки приложения через
 * [toPluginShape], где язык — код из текущей app-локали (см. [languageCode]).
 * Тонкий stateless delegate без собственного состояния.
 */
class SettingsChannelHandler @Inject constructor(
    private val settings: AppSettingsRepository,
    private val locale: AppLocaleRepository,
) : ChannelHandler {

    override val namespace: String = "settings"

    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "get" to object : ContractOperationHandler {
            // first() takes one emission and suspends until the flow has one. The arguments and
            // call context are ignored. For the language, languageCode keeps the first two
            // lowercased letters, so "pt-BR" gives "pt", and "de" or a null locale gives "en".
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? =
                settings.getSettings().first().toPluginShape(languageCode(locale))
        },
    )
}
