/*
 * Builds the diagnostics attached to feedback from snapshots it reads off other components instead
 * of keeping state itself. Device fields come from the app state's device info, account fields
 * from the auth session, the plugin from the plugin manager, and logs from the file sink. Every
 * call reads current values, so results reflect state at call time.
 */
package com.velmevo.configurator.data.adapter.feedback

import android.os.Build
import com.velmevo.configurator.data.adapter.log.FileLogSink
import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.model.feedback.FeedbackContext
import com.velmevo.configurator.domain.model.feedback.FeedbackMetadata
import com.velmevo.configurator.domain.model.feedback.LogUpload
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.port.feedback.FeedbackDiagnostics
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.pluginContainer.PluginContainerManagerRepository
import kotlin.math.round

/**
 * Собирает снимок для обратной связи с уже имеющихся портов: устройство —
 * из AppState (DeviceInfo), аккаунт — из AuthSession, плагин — из менеджера.
 * Логи отдаёт FileLogSink.
 */
class AndroidFeedbackDiagnostics(
    private val appVersion: String,
    private val appState: AppStateRepository,
    private val plugins: PluginContainerManagerRepository,
    private val session: AuthSession,
    private val logs: FileLogSink,
    private val startedAt: Long = System.currentTimeMillis(),
) : FeedbackDiagnostics {

    override suspend fun collectMetadata(): FeedbackMetadata {
        // With no device info, model and firmware are null; the model prefers the marketing name
        // over the internal one.
        val info = appState.state.value.deviceInfo
        // Any state other than Authenticated leaves user null, so all three account fields go out
        // as null.
        val user = (session.state.value as? AuthState.Authenticated)?.user
        return FeedbackMetadata(
            appVersion = appVersion,
            os = "Android ${Build.VERSION.RELEASE} (${Build.MANUFACTURER} ${Build.MODEL})",
            deviceModel = info?.marketingName ?: info?.internalName,
            firmwareVersion = info?.softVersion,
            activePlugin = activePluginId(),
            ukLogin = user?.username,
            ukCustomerUuid = user?.customerUuid,
            ukSub = user?.sub,
        )
    }

    /**
     * Minutes since startedAt, which defaults to construction time, rounded to one decimal:
     * elapsed ms / 6000 gives tenths, which are rounded, then divided by 10; e.g. 754,000 ms →
     * 125.67 → 126 → 12.6.
     */
    override suspend fun collectContext(): FeedbackContext = FeedbackContext(
        sessionDurationMinutes = round((System.currentTimeMillis() - startedAt) / 6_000.0) / 10,
        activeWorkflow = activePluginId(),
    )

    override suspend fun collectLogs(): List<LogUpload> = logs.collect()

    /**
     * Takes the first active plugin, or null if none is active. Both activePlugin and activeWorkflow use
     * this value.
     */
    private fun activePluginId(): String? =
        plugins.getStates().firstOrNull { it.isActive }?.manifest?.id
}
