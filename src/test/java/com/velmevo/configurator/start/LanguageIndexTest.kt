/*
 * Tests the domain's language index rules against a recording AppLocaleRepository, with no Android
 * runtime. GetDefaultLanguageUseCase turns the locale code into an index and also applies that
 * index. SaveAppSettingsUseCase stores each settings value it is given but changes the language
 * only when the index differs from the previous settings.
 */
package com.velmevo.configurator.start

import com.velmevo.configurator.domain.models.AppSettings
import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository
import com.velmevo.configurator.domain.repository.appSettings.AppSettingsRepository
import com.velmevo.configurator.domain.usecase.appSettings.ChangeLanguageUseCase
import com.velmevo.configurator.domain.usecase.appSettings.GetDefaultLanguageUseCase
import com.velmevo.configurator.domain.usecase.appSettings.SaveAppSettingsUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The language index rules of the domain: 0 ru, 1 en, 2 es, 3 pt. */
class LanguageIndexTest {

    /**
     * Records every index passed to changeLanguage and returns whatever code the test last set.
     */
    private class Locale(var code: String?) : AppLocaleRepository {
        val changes = mutableListOf<Int>()
        override fun changeLanguage(languageIndex: Int) { changes += languageIndex }
        override fun getLanguageCode() = code
    }

    @Test
    fun systemLanguageMapsToAnIndexThatIsAppliedAndOnlyAChangedIndexSwitchesTheLanguage() {
        val locale = Locale(null)
        val default = GetDefaultLanguageUseCase(locale)
        // "RU" checks that case is ignored; "de" and null both check the fallback to 1 (en).
        val expected = mapOf("RU" to 0, "en" to 1, "es" to 2, "pt" to 3, "de" to 1, null to 1)
        expected.forEach { (code, index) ->
            locale.code = code
            assertEquals("index of $code", index, default.execute())
        }
        // Each execute also applied its index, in map order, since mapOf keeps insertion order.
        assertEquals(expected.values.toList(), locale.changes)

        locale.changes.clear()
        val saved = mutableListOf<AppSettings>()
        val repo = object : AppSettingsRepository {
            override fun getSettings(): Flow<AppSettings> = emptyFlow()
            override suspend fun saveSettings(newSettings: AppSettings) = newSettings.also { saved += it }
        }
        val save = SaveAppSettingsUseCase(repo, ChangeLanguageUseCase(locale))
        runBlocking {
            // Same index (2) as the previous settings, so no language change, but the value with
            // serverPort "1" is still saved.
            save.execute(AppSettings(languageIndex = 2, serverPort = "1"), AppSettings(languageIndex = 2))
            // Index 2 to 3 is a change and triggers exactly one changeLanguage call.
            save.execute(AppSettings(languageIndex = 3), AppSettings(languageIndex = 2))
        }
        assertEquals(listOf(3), locale.changes)
        // The second saved value keeps AppSettings' default serverPort, showing that both calls
        // saved.
        assertEquals(listOf("1", ""), saved.map { it.serverPort })
    }
}
