/*
 * Builds the application settings screen. AppSettingsScreen gets the view model from Hilt,
 * collects its settings as lifecycle-aware state and hands them to AppSettingsContent. That
 * content sends every change back as a full copy of AppSettings through onSettingsChange. The
 * content holds no state of its own except the three server fields, which keep draft text until
 * Save. Theme chips come from AppTheme.entries, and language rows come from LANGUAGE_LABELS, whose
 * list position is the stored index.
 */
package com.velmevo.configurator.ui.screen

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.velmevo.configurator.BuildConfig
import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.settings.AppTheme
import com.velmevo.configurator.domain.models.AppSettings
import com.velmevo.configurator.vms.AppSettingsViewModel

/** Language names in the index order of AppSettings.languageIndex (ru, en, es, pt). */
private val LANGUAGE_LABELS = listOf(
    R.string.settings_language_ru,
    R.string.settings_language_en,
    R.string.settings_language_es,
    R.string.settings_language_pt,
)

/** Экран настроек приложения: тема, язык, сервер, версия. */
@Composable
fun AppSettingsScreen(padding: PaddingValues) {
    // Resolved through the activity's Hilt view-model factory, so the instance outlives
    // recomposition for the current store owner.
    val vm: AppSettingsViewModel = hiltViewModel()
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED; the
    // screen keeps the last value it saw and resumes collecting on return.
    val settings by vm.appSettings.collectAsStateWithLifecycle()
    // vm::update receives a whole new AppSettings each time; every call below passes a copy of the
    // current settings.
    AppSettingsContent(
        contentPadding = padding,
        settings = settings,
        onSettingsChange = vm::update,
    )
}

/**
 * Theme, language and the firmware switch are saved on each change; the server fields are saved
 * together with the Save button.
 */
@Composable
internal fun AppSettingsContent(
    contentPadding: PaddingValues,
    settings: AppSettings,
    onSettingsChange: (AppSettings) -> Unit,
) {
    // The scaffold's contentPadding is applied first and the 16.dp padding after verticalScroll,
    // so the inner padding scrolls with the content instead of staying fixed.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        SectionTitle(R.string.settings_theme)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per AppTheme entry. Selection is read from settings.theme, so a tapped chip
            // shows as selected only after the updated settings come back from the view model.
            AppTheme.entries.forEach { theme ->
                FilterChip(
                    selected = settings.theme == theme,
                    onClick = { onSettingsChange(settings.copy(theme = theme)) },
                    label = { Text(stringResource(themeLabel(theme))) },
                )
            }
        }

        SectionTitle(R.string.settings_language)
        // selectableGroup marks the rows as one radio group for accessibility services.
        Column(Modifier.selectableGroup()) {
            // The list index is what gets stored: tapping the third row stores languageIndex 2.
            // Reordering LANGUAGE_LABELS would change which language a stored index shows, and an
            // index outside 0..3 selects no row.
            LANGUAGE_LABELS.forEachIndexed { index, label ->
                val selected = settings.languageIndex == index
                // selectable on the whole row gives it the click and the RadioButton role, with
                // the 4.dp padding inside the touch area.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = selected,
                            role = Role.RadioButton,
                            onClick = { onSettingsChange(settings.copy(languageIndex = index)) },
                        )
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The row handles the click, so the button itself takes none.
                    RadioButton(selected = selected, onClick = null)
                    Text(
                        text = stringResource(label),
                        modifier = Modifier.padding(start = 12.dp),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.settings_auto_download_firmware),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
            )
            // The switch saves at once: each toggle sends a copy with only autoDownloadFirmware
            // changed.
            Switch(
                checked = settings.autoDownloadFirmware,
                onCheckedChange = { onSettingsChange(settings.copy(autoDownloadFirmware = it)) },
            )
        }

        HorizontalDivider()
        SectionTitle(R.string.settings_server)
        // Edits stay local until saved; stored values that change reset them.
        var address by rememberSaveable(settings.serverAddress) { mutableStateOf(settings.serverAddress) }
        // rememberSaveable keeps each draft through rotation and process recreation, and keying it
        // by the stored value swaps in the new value when that value changes.
        var port by rememberSaveable(settings.serverPort) { mutableStateOf(settings.serverPort) }
        var key by rememberSaveable(settings.encryptKey) { mutableStateOf(settings.encryptKey) }
        OutlinedTextField(
            value = address,
            onValueChange = { address = it },
            label = { Text(stringResource(R.string.settings_server_address)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            modifier = Modifier.fillMaxWidth(),
        )
        // The port stays a String here; KeyboardType.Number only picks the keyboard and does not
        // filter the text.
        OutlinedTextField(
            value = port,
            onValueChange = { port = it },
            label = { Text(stringResource(R.string.settings_server_port)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth(),
        )
        // PasswordVisualTransformation masks the key on screen only; the draft and the value sent
        // on Save stay as typed.
        OutlinedTextField(
            value = key,
            onValueChange = { key = it },
            label = { Text(stringResource(R.string.settings_encrypt_key)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
        )
        // Save is enabled only when a draft differs from its stored value. For example, editing
        // the port from 8080 to 8081 and back to 8080 disables the button again.
        val edited = address != settings.serverAddress || port != settings.serverPort ||
            key != settings.encryptKey
        Button(
            onClick = {
                onSettingsChange(settings.copy(serverAddress = address, serverPort = port, encryptKey = key))
            },
            enabled = edited,
            modifier = Modifier.align(Alignment.End),
        ) {
            Text(stringResource(R.string.settings_save))
        }

        HorizontalDivider()
        // settings_version is formatted with VERSION_NAME and VERSION_CODE as its first and second
        // arguments.
        Text(
            text = stringResource(R.string.settings_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun SectionTitle(@StringRes text: Int) {
    Text(
        text = stringResource(text),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
    )
}

/**
 * The when over AppTheme must cover every entry, so a new enum value stops the build here until it
 * gets a label; the chip row picks the value up through AppTheme.entries.
 */
@StringRes
private fun themeLabel(theme: AppTheme): Int = when (theme) {
    AppTheme.DARK -> R.string.settings_theme_dark
    AppTheme.LIGHT -> R.string.settings_theme_light
}
