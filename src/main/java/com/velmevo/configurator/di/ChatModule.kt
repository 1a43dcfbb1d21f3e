package com.velmevo.configurator.di

import android.content.Context
import com.velmevo.configurator.data.adapter.chat.AppStateDeviceState
import com.velmevo.configurator.data.adapter.chat.AssetCommandCatalog
import com.velmevo.configurator.data.adapter.chat.BridgeDeviceCommands
import com.velmevo.configurator.data.adapter.chat.DataStoreChatPaneWidth
import com.velmevo.configurator.data.adapter.chat.FileChatStore
import com.velmevo.configurator.data.adapter.chat.GsonToolArgsParser
import com.velmevo.configurator.data.adapter.chat.MediaRecorderVoice
import com.velmevo.configurator.data.adapter.chat.ProxyAudioTranscriber
import com.velmevo.configurator.data.adapter.chat.ProxyChatRatings
import com.velmevo.configurator.data.adapter.chat.ProxyEndpoint
import com.velmevo.configurator.data.adapter.chat.ProxyLlmCatalog
import com.velmevo.configurator.data.adapter.chat.ProxyLlmStream
import com.velmevo.configurator.data.adapter.chat.ServiceDiagnostics
import com.velmevo.configurator.domain.port.chat.AudioTranscriber
import com.velmevo.configurator.domain.port.chat.ChatImages
import com.velmevo.configurator.domain.port.chat.ChatPaneWidth
import com.velmevo.configurator.domain.port.chat.ChatRatings
import com.velmevo.configurator.domain.port.chat.ChatStore
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.LlmCatalog
import com.velmevo.configurator.domain.port.chat.LlmStream
import com.velmevo.configurator.domain.port.chat.ToolArgsParser
import com.velmevo.configurator.domain.port.chat.VoiceRecorder
import com.velmevo.configurator.domain.port.commands.CommandCatalog
import com.velmevo.configurator.domain.port.contract.CommandCatalogSource
import com.velmevo.configurator.domain.port.device.DeviceCommands
import com.velmevo.configurator.domain.port.device.DeviceState
import com.velmevo.configurator.domain.port.diagnostic.Diagnostics
import com.velmevo.configurator.domain.port.feedback.ImageAttachments
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginBridgeRepository
import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository
import com.velmevo.configurator.domain.repository.diagnostic.DiagnosticServiceRepository
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken
import com.velmevo.configurator.domain.usecase.chat.AvailableTools
import com.velmevo.configurator.domain.usecase.chat.BuildDeviceSuffix
import com.velmevo.configurator.domain.usecase.chat.BuildSystemPrompt
import com.velmevo.configurator.domain.usecase.chat.ChatCircuitBreaker
import com.velmevo.configurator.domain.usecase.chat.ChatLanguage
import com.velmevo.configurator.domain.usecase.chat.EnsureChatModel
import com.velmevo.configurator.domain.usecase.chat.ExecuteToolCalls
import com.velmevo.configurator.domain.usecase.chat.RunAgenticLoop
import com.velmevo.configurator.domain.usecase.chat.SendChatMessage
import com.velmevo.configurator.domain.usecase.chat.tools.CommandGetTool
import com.velmevo.configurator.domain.usecase.chat.tools.CommandSearchTool
import com.velmevo.configurator.domain.usecase.chat.tools.DeviceConnectedTool
import com.velmevo.configurator.domain.usecase.chat.tools.DeviceInfoTool
import com.velmevo.configurator.domain.usecase.chat.tools.DiagnosticBufferTool
import com.velmevo.configurator.domain.usecase.chat.tools.DiagnosticChannelsTool
import com.velmevo.configurator.domain.usecase.chat.tools.DiagnosticSearchTool
import com.velmevo.configurator.domain.usecase.chat.tools.DiagnosticStartTool
import com.velmevo.configurator.domain.usecase.chat.tools.DiagnosticStatusTool
import com.velmevo.configurator.domain.usecase.chat.tools.DiagnosticStopTool
import com.velmevo.configurator.domain.usecase.chat.tools.SendCommandTool
import com.velmevo.configurator.domain.usecase.chat.tools.WaitTool
import com.velmevo.configurator.BuildConfig
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.io.File
import java.util.UUID
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ChatModule {

    /** Путь к ассету с текстовым ядром системного промпта чата. */
    private const val BASE_PROMPT_ASSET = "chat/base-prompt.md"

    // ── Инфраструктура ─────────────────────────────────────────────────

    /** Адрес чат-прокси и версия протокола. */
    @Provides @Singleton
    fun provideProxyEndpoint(): ProxyEndpoint = ProxyEndpoint(
        baseUrl = BuildConfig.CHAT_BASE_URL,
        clientVersion = "1.0.9",
    )

    /** Стриминг ответов LLM через прокси. */
    @Provides @Singleton
    fun provideLlmStream(
        endpoint: ProxyEndpoint, getAccessToken: GetAccessToken, log: LoggerRepository,
    ): LlmStream = ProxyLlmStream(endpoint, getAccessToken, log)

    /** Каталог моделей LLM через прокси. */
    @Provides @Singleton
    fun provideLlmCatalog(
        endpoint: ProxyEndpoint, getAccessToken: GetAccessToken, log: LoggerRepository,
    ): LlmCatalog = ProxyLlmCatalog(endpoint, getAccessToken, log)

    /** Хранилище чата — файлами в filesDir/chat. */
    @Provides @Singleton
    fun provideChatStore(@ApplicationContext context: Context, log: LoggerRepository): ChatStore =
        FileChatStore(File(context.filesDir, "chat"), log)

    /** Оценки ответов → прокси. */
    @Provides @Singleton
    fun provideChatRatings(
        endpoint: ProxyEndpoint, token: GetAccessToken, log: LoggerRepository,
    ): ChatRatings = ProxyChatRatings(endpoint, token, log)

    /** Ширина панели чата: DataStore. */
    @Provides @Singleton
    fun provideChatPaneWidth(@ApplicationContext context: Context): ChatPaneWidth =
        DataStoreChatPaneWidth(context)

    /** Парсер аргументов tool-вызовов на Gson-е (см. [GsonToolArgsParser]). */
    @Provides @Singleton
    fun provideToolArgsParser(): ToolArgsParser = GsonToolArgsParser()

    /** Подготовка изображений вложений: делегат к [ImageAttachments.prepare]. */
    @Provides @Singleton
    fun provideChatImages(images: ImageAttachments): ChatImages =
        object : ChatImages {
            // Delegates straight to ImageAttachments.prepare and passes its Result through
            // unchanged, failures included.
            override suspend fun prepare(uri: String): Result<ByteArray> = images.prepare(uri)
        }

    // ── Разрешение модели ──────────────────────────────────────────────

    @Provides @Singleton
    fun provideEnsureChatModel(store: ChatStore, catalog: LlmCatalog): EnsureChatModel =
        EnsureChatModel(store, catalog)

    // ── Голосовой ввод ─────────────────────────────────────────────────

    @Provides @Singleton
    fun provideVoiceRecorder(
        @ApplicationContext context: Context, log: LoggerRepository,
    ): VoiceRecorder = MediaRecorderVoice(context, log)

    /**
     * Uses the same ProxyEndpoint and GetAccessToken as the stream, catalog and ratings adapters,
     * so all proxy calls go to one base URL and protocol version.
     */
    @Provides @Singleton
    fun provideAudioTranscriber(
        endpoint: ProxyEndpoint, getAccessToken: GetAccessToken, log: LoggerRepository,
    ): AudioTranscriber = ProxyAudioTranscriber(endpoint, getAccessToken, log)

    // ── Хост: состояние устройства / команды / диагностика ─────────────

    @Provides @Singleton
    fun provideDeviceState(appState: AppStateRepository): DeviceState = AppStateDeviceState(appState)

    /**
     * Device commands go through the plugin bridge. SendCommandTool receives this same singleton.
     */
    @Provides @Singleton
    fun provideDeviceCommands(bridge: PluginBridgeRepository): DeviceCommands =
        BridgeDeviceCommands(bridge)

    /**
     * One Diagnostics instance backs all six Diagnostic* tools, so start, stop, status and buffer
     * calls act on the same service.
     */
    @Provides @Singleton
    fun provideDiagnostics(service: DiagnosticServiceRepository): Diagnostics =
        ServiceDiagnostics(service)

    /** Каталог команд из ассетов. */
    @Provides @Singleton
    fun provideCommandCatalog(source: CommandCatalogSource): CommandCatalog =
        AssetCommandCatalog(source)

    /** Счётчик ходов: увеличивается на каждом новом ходе SendChatMessage,
     *  читается SendCommandTool. */
    @Provides @Singleton
    fun provideTurnCounter(): java.util.concurrent.atomic.AtomicLong =
        java.util.concurrent.atomic.AtomicLong()

    /**
     * Полный реестр [HostTool] одним списком: AvailableTools фильтрует по
     * требованиям, диспатчер (ExecuteToolCalls) ищет инструменты по имени.
     */
    @Provides @Singleton
    fun provideHostTools(
        deviceState: DeviceState,
        deviceCommands: DeviceCommands,
        diagnostics: Diagnostics,
        catalog: CommandCatalog,
        turnCounter: java.util.concurrent.atomic.AtomicLong,
    ): List<HostTool> = listOf(
        DeviceInfoTool(deviceState),
        DeviceConnectedTool(deviceState),
        // Номер текущего хода берётся из счётчика, а не из аргументов тула.
        SendCommandTool(deviceState, deviceCommands, { turnCounter.get() }),
        CommandSearchTool(catalog),
        CommandGetTool(catalog),
        DiagnosticStartTool(diagnostics),
        DiagnosticStopTool(diagnostics),
        DiagnosticStatusTool(diagnostics),
        DiagnosticChannelsTool(diagnostics),
        DiagnosticBufferTool(diagnostics),
        DiagnosticSearchTool(diagnostics),
        WaitTool(),
    )

    /**
     * This single breaker is passed to both RunAgenticLoop and ExecuteToolCalls in
     * provideSendChatMessage, so both see the same state.
     */
    @Provides @Singleton
    fun provideCircuitBreaker(): ChatCircuitBreaker = ChatCircuitBreaker()

    @Provides @Singleton
    fun provideAvailableTools(
        tools: List<@JvmSuppressWildcards HostTool>,
        deviceState: DeviceState,
    ): AvailableTools = AvailableTools(tools, deviceState)

    /**
     * The base prompt is read once and reused. The language is resolved from locale.getLanguageCode()
     * each time BuildSystemPrompt asks for it.
     */
    @Provides @Singleton
    fun provideSystemPrompt(
        @ApplicationContext context: Context,
        locale: AppLocaleRepository,
        log: LoggerRepository,
    ): BuildSystemPrompt {
        // Ядро системного промпта — текст из ассета base-prompt.md. lazy-чтение:
        // ошибка открытия ассета не роняет DI-граф, а логируется при первом обращении.
        val basePrompt = lazy {
            // lazy caches whatever this block returns, including the empty string on failure. A
            // failed read is logged once, and the asset is not retried until the process restarts.
            // The default lazy mode is synchronized, so concurrent first calls read the asset only
            // once.
            runCatching {
                // use closes the reader even when readText throws. runCatching turns that failure
                // into the fallback below.
                context.assets.open(BASE_PROMPT_ASSET).bufferedReader().use { it.readText() }
            }.getOrElse { e ->
                // Ассет не прочитан — логируем и отдаём пустой промпт.
                log.e(
                    "ChatModule",
                    "промпт чата не прочитан — запустите :app:syncChatPrompt",
                    e,
                )
                ""
            }
        }
        // Язык — живой геттер настройки локали: смена языка вступает в
        // силу со следующего хода чата, без перезапуска.
        return BuildSystemPrompt(
            basePrompt = { basePrompt.value },
            language = { ChatLanguage.of(locale.getLanguageCode()) },
        )
    }

    // ── Use case'ы ─────────────────────────────────────────────────────

    @Provides @Singleton
    fun provideSendChatMessage(
        store: ChatStore,
        ensureModel: EnsureChatModel,
        prompt: BuildSystemPrompt,
        deviceState: DeviceState,
        llm: LlmStream,
        availableTools: AvailableTools,
        argsParser: ToolArgsParser,
        breaker: ChatCircuitBreaker,
        turnCounter: java.util.concurrent.atomic.AtomicLong,
    ): SendChatMessage {
        // newMessageId bumps the shared turnCounter before returning the id. SendCommandTool reads
        // the same AtomicLong, so tool calls see the number of the turn that is running (1 on the
        // first turn after start, since the counter starts at 0). Both tool lambdas call
        // availableTools() on every use, so each loop step sees the tool set for the current
        // device state. The executor and the loop share one breaker instance. Each loop newMessageId call
        // yields a fresh random UUID.
        return SendChatMessage(
            store = store,
            ensureModel = ensureModel,
            buildPrompt = prompt,
            deviceSuffix = BuildDeviceSuffix(deviceState),
            loop = RunAgenticLoop(
                llm = llm,
                tools = { availableTools() },
                executeTools = ExecuteToolCalls(
                    tools = { availableTools() },
                    argsParser = argsParser,
                    breaker = breaker,
                ),
                breaker = breaker,
                newMessageId = { UUID.randomUUID().toString() },
            ),
            // Новый ход: увеличиваем счётчик ходов и выдаём новый id.
            newMessageId = {
                turnCounter.incrementAndGet()
                UUID.randomUUID().toString()
            },
        )
    }
}
