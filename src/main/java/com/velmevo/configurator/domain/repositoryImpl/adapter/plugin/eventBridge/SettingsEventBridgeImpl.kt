package com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge

import com.velmevo.configurator.domain.model.settings.PluginAppSettings
import com.velmevo.configurator.domain.model.settings.toPluginShape
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository
import com.velmevo.configurator.domain.repository.appSettings.AppSettingsRepository
import com.velmevo.configurator.domain.usecase.contract.handler.languageCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Адаптер слушателей событий плагинов: следит за настройками приложения из [AppSettingsRepository]
 * и уведомляет плагины о том, что настройки изменились и (отдельно) что сменился язык. При первом
 * значении только запоминает текущие настройки, чтобы не создавать ложных событий "изменилось".
 *
 * Реактивность идёт через [AppSettingsRepository.getSettings]. Состояние не логируется.
 */
class SettingsEventBridgeImpl(
    private val settings: AppSettingsRepository,
    private val locale: AppLocaleRepository,
    private val log: LoggerRepository,
    
    ) : EventBridgeBase() {

    /**
     * prev lives only in this collection, so after every start the first value again becomes a
     * baseline and sends no event.
     */
    override suspend fun CoroutineScope.observe() {
        var prev: PluginAppSettings? = null
        // The language code is read on each settings emission. distinctUntilChanged drops shapes
        // equal to the last one, so nothing is sent for them.
        settings.getSettings()
            .map { it.toPluginShape(languageCode(locale)) }
            .distinctUntilChanged()
            .collect { curr ->
                val previous = prev
                // prev is updated before the first-value check, so the first emission becomes the
                // baseline for the next comparison.
                prev = curr
                if (previous == null) return@collect //первое значение только запомнили

                log.d(TAG, "настройки изменились, слушателей ${listenerCount}")
                dispatch("settings:on-change", curr)
                // On a language change, listeners receive settings:on-change first and then
                // i18n:on-language-change for the same update.
                if (previous.language != curr.language) dispatch("i18n:on-language-change", curr.language)
            }
    }

    private companion object {
        const val TAG = "SettingsEventBridge"
    }


}
