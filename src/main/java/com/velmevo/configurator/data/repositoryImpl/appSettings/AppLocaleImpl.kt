/*
 * Sets and reads the app's own language list. changeLanguage turns an index into four ordered tags
 * and joins them with commas. It passes them to LocaleManager on Android 13 and later, or to
 * AppCompatDelegate on older versions. getLanguageCode reads the first locale back from the same
 * source.
 */
package com.velmevo.configurator.data.repositoryImpl.appSettings

import android.app.LocaleManager
import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository

/**
 * The list order matches the indices changeLanguage accepts, so 0 is ru and 3 is pt.
 */
val languageItems = listOf("ru", "en", "es", "pt")

class AppLocaleImpl(
    private val context: Context
) : AppLocaleRepository {
    // The selected language goes first, the others stay as fallbacks.
    override fun changeLanguage(languageIndex: Int) {
        // An index outside 0..3, such as -1 or 4, gets the same English-first order as index 1.
        val reorderedLanguages = when (languageIndex) {
            0 -> listOf("ru", "en", "es", "pt")
            1 -> listOf("en", "ru", "es", "pt")
            2 -> listOf("es", "ru", "en", "pt")
            3 -> listOf("pt", "ru", "en", "es")
            else -> listOf("en", "ru", "es", "pt")
        }

        val languageTags = reorderedLanguages.joinToString(",")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getSystemService(LocaleManager::class.java)
                ?.applicationLocales = LocaleList.forLanguageTags(languageTags)
        } else {
            AppCompatDelegate.setApplicationLocales(
                LocaleListCompat.forLanguageTags(languageTags)
            )
        }

        Log.d("AppLocale", "Languages reordered to: $reorderedLanguages")
    }

    override fun getLanguageCode(): String {
        val currentLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val localeManager = context.getSystemService(LocaleManager::class.java)
            localeManager?.applicationLocales?.get(0)
        } else {
            AppCompatDelegate.getApplicationLocales()[0]
        }
        // If no app locale is set, the list is empty, get(0) gives null and "ru" is returned.
        return currentLocale?.language ?: "ru"
    }
}
