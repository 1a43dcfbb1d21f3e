/*
 * Checks how stored settings become the app's language and theme. AppLocaleImpl maps indices 0 to
 * 3 to ru, en, es and pt, and any other index to en. A fresh AppSettingsViewModel reading a
 * DataStore with no language index and an unknown theme name falls back to the index of the
 * current app language and to the dark theme.
 */
package com.velmevo.configurator.start

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.velmevo.configurator.data.repositoryImpl.appSettings.AppLocaleImpl
import com.velmevo.configurator.data.storage.dataStore.dataStore
import com.velmevo.configurator.domain.model.settings.AppTheme
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.vms.AppSettingsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import com.velmevo.configurator.presentation.MainActivity
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class StoredSettingsTest {

    @Test
    fun languageIndexMapsToTheAppLocaleAndMissingOrUnknownStoredValuesFallBack() {
        val activity = AppHarness.launch()
        val locale = AppLocaleImpl(activity.applicationContext)
        // Index 7 lies outside 0..3 and checks the fallback to en.
        listOf(0 to "ru", 1 to "en", 2 to "es", 3 to "pt", 7 to "en").forEach { (index, code) ->
            locale.changeLanguage(index)
            assertEquals("language of index $index", code, locale.getLanguageCode())
        }

        // No stored language and an unknown theme: the app's language (pt, set above as index 3)
        // and the dark theme.
        locale.changeLanguage(3)
        runBlocking {
            // Writes to the same DataStore the app reads; runBlocking returns only once the edit
            // is committed.
            activity.applicationContext.dataStore.edit {
                it.remove(intPreferencesKey("languageIndex"))
                it[stringPreferencesKey("theme")] = "sepia"
            }
        }
        // A new activity's view model starts from the defaults (-1, dark) until storage emits.
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val settings = AppHarness.viewModel<AppSettingsViewModel>(next).appSettings
        // The 3 here comes from the app locale (pt), not from storage, where the key was removed.
        AppHarness.waitUntil { settings.value.languageIndex == 3 }
        assertEquals(AppTheme.DARK, settings.value.theme)
    }
}
