/*
 * Routes the shell's current ShellView to its screen composable, passing the shared scaffold
 * padding plus only the view models and callbacks each screen needs. Every value except None opens
 * a real screen. None renders a centred placeholder title whose string resource comes from
 * titleOf. Because titleOf's when has no else branch, adding a ShellView value needs a new branch
 * there as well as here.
 */
package com.velmevo.configurator.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.shell.ShellView
import com.velmevo.configurator.ui.screen.AppSettingsScreen
import com.velmevo.configurator.ui.screen.AuthScreen
import com.velmevo.configurator.ui.screen.ChatScreen
import com.velmevo.configurator.ui.screen.DeviceManagerScreen
import com.velmevo.configurator.ui.screen.FeedbackScreen
import com.velmevo.configurator.ui.screen.NotificationsScreen
import com.velmevo.configurator.vms.BleScanViewModel
import com.velmevo.configurator.vms.ConnectionViewModel
import com.velmevo.configurator.vms.NotificationViewModel

/** Роутер [ShellView]: отрисовывает экран, соответствующий выбранной вьюхе. */
@Composable
fun ShellViewScreen(
    padding: PaddingValues,
    view: ShellView,
    bleVm: BleScanViewModel,
    connVm: ConnectionViewModel,
    notificationVm: NotificationViewModel,
    /** Колбэк экрана подключения к устройству. */
    onConnected: () -> Unit,
    /** Колбэк «войти» из экранов, требующих вход. */
    onSignIn: () -> Unit,
) {
    when (view) {
        ShellView.AppSettings -> AppSettingsScreen(padding)
        ShellView.Account -> AuthScreen(padding)
        // DeviceManager is the only screen given both the BLE scan and connection view models and
        // both callbacks.
        ShellView.DeviceManager ->
            DeviceManagerScreen(padding, bleVm, connVm, onConnected, onSignIn)
        ShellView.Chat -> ChatScreen(padding, onSignIn)
        ShellView.Feedback -> FeedbackScreen(padding, onSignIn)
        // notificationVm is passed to this screen only.
        ShellView.Notifications -> NotificationsScreen(padding, notificationVm)
        // Для `None` отдельного экрана нет — показывается текст-заглушка.
        ShellView.None -> ShellViewPlaceholder(padding, view)
    }
}

@Composable
private fun ShellViewPlaceholder(padding: PaddingValues, view: ShellView) {
    // Fills the area, applies the scaffold padding so the text clears the bars, then centres it.
    Box(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(titleOf(view)),
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/**
 * Maps a view to its string resource id; from ShellViewScreen only None reaches here, but every
 * value needs a branch.
 */
private fun titleOf(view: ShellView): Int =
    when (view) {
        ShellView.AppSettings -> R.string.shell_app_settings
        ShellView.Account -> R.string.shell_account
        ShellView.DeviceManager -> R.string.shell_device_manager
        ShellView.Chat -> R.string.shell_chat
        ShellView.Feedback -> R.string.shell_feedback
        ShellView.Notifications -> R.string.shell_notifications
        // None shows the plugins_title string as its placeholder heading.
        ShellView.None -> R.string.plugins_title
    }
