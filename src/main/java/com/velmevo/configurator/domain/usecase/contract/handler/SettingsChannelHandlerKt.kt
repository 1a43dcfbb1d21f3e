@file:JvmName("SettingsChannelHandlerKt")

package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository
import java.util.Locale

internal const val DEFAULT_LANGUAGE = "en"

internal val SUPPORTED_LANGUAGES = setOf("en", "ru", "es", "pt")

/**
 * Первые два символа app-локали в нижнем регистре; значение вне [SUPPORTED_LANGUAGES]
 * падает в [DEFAULT_LANGUAGE] ("en").
 */
internal fun languageCode(locale: AppLocaleRepository): String {
    // Lowercase before take(2), so "PT_br" gives "pt". "de_DE" gives "de", which is unsupported
    // and falls back to "en".
    val short = locale.getLanguageCode().orEmpty().lowercase().take(2)
    return short.takeIf { it in SUPPORTED_LANGUAGES } ?: DEFAULT_LANGUAGE
}
