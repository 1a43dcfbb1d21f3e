/*
 * Runs a chat screen with session tabs around one ChatUiState flow, which every public action
 * changes through update. A send adds the user message to the list at once, then launches a turn
 * that collects StreamChunk values from SendChatMessage into the streaming text and tool list via
 * onChunk, and finally reloads stored history through restore. sessionId, turn, turnSessionId,
 * turnToken and interrupted are shared mutable fields read by the action methods and the launched
 * coroutines. restore snapshots sessionId before its store reads and drops its result if the tab
 * changed meanwhile. turnToken lets only the latest send or stop reset the busy state.
 */
package com.velmevo.configurator.vms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevo.configurator.domain.model.chat.ChatConfig
import com.velmevo.configurator.domain.model.chat.ChatError
import com.velmevo.configurator.domain.model.chat.ChatFailure
import com.velmevo.configurator.domain.model.chat.ChatMessage
import com.velmevo.configurator.domain.model.chat.ChatSession
import com.velmevo.configurator.domain.model.chat.MessagePart
import com.velmevo.configurator.domain.model.chat.Rating
import com.velmevo.configurator.domain.model.chat.Role
import com.velmevo.configurator.domain.model.chat.StreamChunk
import com.velmevo.configurator.domain.port.chat.AudioTranscriber
import com.velmevo.configurator.domain.port.chat.ChatImages
import com.velmevo.configurator.domain.port.chat.ChatRatings
import com.velmevo.configurator.domain.port.chat.ChatStore
import com.velmevo.configurator.domain.port.chat.LlmCatalog
import com.velmevo.configurator.domain.port.chat.LlmModel
import com.velmevo.configurator.domain.port.chat.VoiceRecorder
import com.velmevo.configurator.domain.port.plugin.FileDialogs
import com.velmevo.configurator.domain.port.plugin.UserFiles
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository
import com.velmevo.configurator.domain.usecase.chat.EnsureChatModel
import com.velmevo.configurator.domain.usecase.chat.SendChatMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds per-screen chat state; the injected ports do storage, model catalog, media, files and
 * ratings, and this class only sequences them and maps their failures to ChatError values.
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    private val sendMessage: SendChatMessage,
    private val store: ChatStore,
    private val ensureModel: EnsureChatModel,
    private val catalog: LlmCatalog,
    private val images: ChatImages,
    private val dialogs: FileDialogs,
    private val recorder: VoiceRecorder,
    private val transcriber: AudioTranscriber,
    private val files: UserFiles,
    private val ratings: ChatRatings,
    private val log: LoggerRepository,
    /** Язык интерфейса — для распознавания речи. */
    private val locale: AppLocaleRepository,
) : ViewModel() {

    /**
     * Every write goes through update, so each change is applied to the latest value rather than a
     * stale copy.
     */
    internal val _state = MutableStateFlow(ChatUiState())
    val state: StateFlow<ChatUiState> = _state.asStateFlow()

    /**
     * Read by the lambda passed to sendMessage each time it is invoked; stop sets it and each send
     * clears it.
     */
    private var interrupted = false
    /**
     * Job of the latest send; send refuses to start while it is active, and stop clears it so a
     * cancelled job is not cancelled twice.
     */
    private var turn: Job? = null
    /** Сессия, в которой идёт текущий ход. */
    private var turnSessionId: String? = null

    /** Токен хода: финализация отменённого хода не трогает состояние следующего. */
    internal var turnToken = 0L

    /** Открытая вкладка: при старте — первая из сохранённых, если их нет — "default". */
    private var sessionId = DEFAULT_SESSION

    init {
        viewModelScope.launch {
            // The tab must be chosen before restore, which reads history for whatever sessionId
            // holds.
            sessionId = store.sessions().getOrNull()?.firstOrNull()?.id ?: DEFAULT_SESSION
            restore()
            ensureModel()
            // Runs after ensureModel returns, so it reads the config as it stands once that call
            // has finished; restore already read it once before.
            refreshModelState()
        }
    }

    /** Обновить из сохранённого конфига модель, доступность изображений
     * и заполнение окна контекста. */
    private suspend fun refreshModelState() {
        // A missing config or failed read leaves images disabled and the model null.
        val config = store.config().getOrNull()
        val open = store.session(sessionId).getOrNull()
        _state.update {
            it.copy(
                canAttachImages = config?.vision == true,
                model = config?.model,
                contextPercent = previewContextPercent(
                    usedTokens = open?.lastInputTokens,
                    contextWindow = config?.contextWindow,
                ),
            )
        }
    }

    /** Процент заполнения окна контекста для полосы. null — ещё нечем считать. */
    private fun previewContextPercent(usedTokens: Int?, contextWindow: Int?): Int? {
        if (usedTokens == null || contextWindow == null || contextWindow <= 0) return null
        // Integer division truncates: 50000 tokens of a 128000 window gives 5000000 / 128000 = 39;
        // usage past the window is held at 100.
        return (usedTokens * 100 / contextWindow).coerceIn(0, 100)
    }

    // region Модели

    /** Лениво дотянуть каталог провайдера для выпадающего списка (однократно). */
    fun loadModels() {
        // Only a non-empty list stops later loads, so an empty or failed catalog answer is fetched
        // again on the next call.
        if (_state.value.models.isNotEmpty()) return
        viewModelScope.launch {
            catalog.models().onSuccess { models -> _state.update { it.copy(models = models) } }
        }
    }

    /** Выбор модели из списка: сохраняем конфиг и обновляем состояние. */
    fun selectModel(model: LlmModel) {
        viewModelScope.launch {
            // The save result is not checked; refreshModelState shows whatever the store returns
            // afterwards.
            store.saveConfig(
                ChatConfig(
                    model = model.id,
                    contextWindow = model.contextWindow,
                    vision = model.vision,
                ),
            )
            refreshModelState()
        }
    }

    // endregion

    // region История

    /** Очистить историю открытой вкладки. */
    fun clearHistory() {
        viewModelScope.launch {
            // Clearing the pending mark too makes the following restore report no interrupted
            // turn.
            store.clearHistory(sessionId)
            // Снять отметку незавершённого хода.
            store.session(sessionId).getOrNull()
                ?.copy(pendingTurnId = null)?.let { store.saveSession(it) }
            restore()
            // restore does not reset streaming, tools or error, so they are reset here.
            _state.update { it.copy(streaming = "", tools = emptyList(), error = null) }
        }
    }

    /** Оценить ответ агента. */
    fun rate(messageId: String, rating: Rating, note: String? = null) {
        // Only messages shown in the open tab can be rated; an unknown id returns at once.
        val message = _state.value.messages.firstOrNull { it.id == messageId } ?: return
        // Оценить можно только один раз и только ответ с providerRequestId.
        val requestId = message.providerRequestId
        if (message.rating != null || requestId == null) return
        // Captured so the rating is saved to the tab it was given in even if the user switches
        // before the request ends.
        val targetSession = sessionId
        viewModelScope.launch {
            // The server is asked first; the local rating is saved only on success, so a failure
            // leaves the message rateable again. A failure that is not a ChatFailure shows as
            // Network.
            ratings.rate(requestId, rating, note).onFailure { e ->
                _state.update { it.copy(error = (e as? ChatFailure)?.error ?: ChatError.Network) }
                return@launch
            }
            store.saveRating(targetSession, messageId, rating)
            // Перечитываем, только если вкладка всё ещё та же.
            if (sessionId == targetSession) restore()
        }
    }

    /** Прочитать сохранённое состояние вкладки: историю, отметку
     * незавершённого хода и список вкладок. */
    internal suspend fun restore() {
        refreshModelState()
        // Every store read below uses this snapshot, not the live field.
        val targetSession = sessionId
        val messages = store.history(targetSession).getOrNull().orEmpty()
        val open = store.session(targetSession).getOrNull()
        val pendingTurn = open?.pendingTurnId != null
        val stored = store.sessions().getOrNull().orEmpty()
        // Stored tabs are shown oldest first.
        val sorted = stored.sortedBy { it.createdAt }
        // Открытая вкладка, которой ещё нет в хранилище, добавляется в конец.
        val sessions = if (sorted.any { it.id == targetSession }) {
            sorted
        } else {
            // An open tab that was never saved is appended last, so a tab made by newSession
            // appears before anything is written for it.
            sorted + ChatSession(
                id = targetSession,
                title = "",
                createdAt = Long.MAX_VALUE,
                updatedAt = Long.MAX_VALUE,
            )
        }
        // Если пользователь успел переключиться за время запроса — не трогаем
        // состояние: оно уже принадлежит другой сессии.
        if (sessionId != targetSession) return
        _state.update {
            // SYSTEM messages stay in the store but are never shown.
            it.copy(
                messages = messages.filter { m -> m.role != Role.SYSTEM },
                interruptedTurn = pendingTurn,
                sessions = sessions,
                activeSessionId = targetSession,
            )
        }
    }

    // endregion

    // region Сессии

    fun switchSession(id: String) {
        // Selecting the open tab is a no-op, so its draft and attachments survive.
        if (id == sessionId) return
        sessionId = id
        // Занятость вкладки определяется сессией идущего хода.
        _state.update {
            // A turn running in another tab keeps going; its chunks are dropped by onChunk and
            // this tab is busy only if the turn belongs to it.
            it.copy(
                messages = emptyList(),
                streaming = "",
                tools = emptyList(),
                error = null,
                draft = "",
                attachments = emptyList(),
                busy = turnSessionId == id,
                activeSessionId = id,
            )
        }
        // Fills the emptied message list later; a further switch before it finishes makes it
        // return without writing.
        viewModelScope.launch { restore() }
    }

    fun newSession() {
        val tabs = _state.value.sessions
        // Counts the tabs in state, including an unsaved open one.
        if (tabs.size >= ChatUiState.MAX_SESSIONS) return
        // Локальный id, в хранилище ничего не пишем: вкладку добавит restore().
        switchSession(UUID.randomUUID().toString())
    }

    fun renameSession(id: String, title: String) {
        // "  Notes  " becomes "Notes"; a 50-character title keeps its first 40 characters, and a
        // blank one is ignored.
        val newTitle = title.trim().take(MAX_TITLE_LENGTH)
        if (newTitle.isEmpty()) return
        viewModelScope.launch {
            // A tab that exists only locally has no stored record and cannot be renamed.
            val open = store.session(id).getOrNull() ?: return@launch
            store.saveSession(open.copy(title = newTitle))
            restore()
        }
    }

    fun closeSession(id: String) {
        viewModelScope.launch {
            store.deleteSession(id)
            // Closing a background tab only deletes it; closing the open one moves to the first
            // remaining stored tab, or to a fresh random id when none remain.
            if (id == sessionId) {
                // Дефолт — первая из оставшихся (как при старте приложения).
                sessionId = store.sessions().getOrNull()?.firstOrNull()?.id
                    ?: UUID.randomUUID().toString()
                _state.update {
                    it.copy(messages = emptyList(), streaming = "", tools = emptyList(), error = null)
                }
            }
            restore()
        }
    }

    // endregion

    // region Диктовка

    /** Начать запись голоса. */
    fun startRecording() {
        // Recording is refused during a turn and while already recording.
        if (_state.value.busy || _state.value.recording) return
        viewModelScope.launch {
            // On failure the recording flag stays false and only the error is set.
            recorder.start().fold(
                onSuccess = {
                    _state.update { s -> s.copy(recording = true, error = null) }
                },
                onFailure = {
                    _state.update { s -> s.copy(error = ChatError.VoiceFailed) }
                },
            )
        }
    }

    /** Отпустить — завершить запись и вставить транскрипт ТОЛЬКО в черновик
     * (автоотправки нет). */
    fun stopRecording() {
        if (!_state.value.recording) return
        viewModelScope.launch {
            // Flags flip before awaiting the recorder so the UI shows transcription in progress
            // during both calls.
            _state.update { it.copy(recording = false, transcribing = true) }
            // The transcription failure is rethrown inside mapCatching, so a recorder or
            // transcriber failure ends up in the same Result.
            val result = recorder.stop()
                .mapCatching { audio -> transcriber.transcribe(audio, locale.getLanguageCode()).getOrThrow() }
            // On failure the transcript is empty and the draft is only trimmed.
            val transcript = result
                .getOrNull()
                ?.trim()
                .orEmpty()
            val failure = result.exceptionOrNull()
            // Draft "hello " plus transcript "world" gives "hello world"; an empty draft gives
            // just "world". A successful run clears any earlier error.
            _state.update {
                it.copy(
                    transcribing = false,
                    error = (failure as? ChatFailure)?.error ?: (failure?.let { ChatError.VoiceFailed }),
                    draft = listOf(it.draft.trim(), transcript)
                        .filter { part -> part.isNotEmpty() }
                        .joinToString(" "),
                )
            }
        }
    }

    /** Отменить запись. */
    fun cancelRecording() {
        // Synchronous: no coroutine is launched and no transcript is produced.
        recorder.cancel()
        _state.update { it.copy(recording = false, transcribing = false) }
    }

    // endregion

    // region Ввод

    fun setDraft(text: String) = _state.update { it.copy(draft = text, error = null) }

    /** Прикрепить файл через системный пикер: тип по MIME, размер — до чтения целиком. */
    fun attachFile() {
        // canAttachMore, from ChatUiState, blocks the picker once attachments reach their limit.
        if (!_state.value.canAttachMore) return
        viewModelScope.launch {
            // Any type may be picked; a dismissed picker returns null and ends silently.
            val uri = dialogs.openFile(listOf("*/*")) ?: return@launch
            // An unknown MIME type falls through to the text-file path.
            val picked = if (files.mimeType(uri).orEmpty().startsWith("image/")) {
                pickedImage(uri)
            } else {
                pickedFile(uri)
            }
            picked.fold(
                onSuccess = { part -> _state.update { it.copy(attachments = it.attachments + part) } },
                onFailure = { cause ->
                    _state.update { it.copy(error = (cause as? ChatFailure)?.error ?: ChatError.AttachmentFailed) }
                },
            )
        }
    }

    private suspend fun pickedImage(uri: String): Result<MessagePart> {
        // Both checks use the state at pick time; reaching the image cap is reported as
        // AttachmentTooLarge.
        if (!_state.value.canAttachImages) return Result.failure(ChatFailure(ChatError.AttachmentNeedsVision))
        if (_state.value.imageCount >= ChatUiState.MAX_IMAGES) return Result.failure(ChatFailure(ChatError.AttachmentTooLarge))
        val prepared = images.prepare(uri).getOrElse { return Result.failure(ChatFailure(ChatError.AttachmentFailed)) }
        // The prepared image is always labelled image/jpeg, whatever type was picked.
        return Result.success(MessagePart.Image(prepared, "image/jpeg"))
    }

    private suspend fun pickedFile(uri: String): Result<MessagePart> {
        // Читаем с запасом в 1 байт: ровно max — норма, больше — отказ, не обрезка.
        val bytes = files.readBytes(uri, MAX_FILE_BYTES + 1)
            ?: return Result.failure(ChatFailure(ChatError.AttachmentFailed))
        // With a cap of 262144, a 262145-byte read is refused and exactly 262144 bytes is
        // accepted.
        if (bytes.size > MAX_FILE_BYTES) return Result.failure(ChatFailure(ChatError.AttachmentTooLarge))
        // Bytes are decoded as UTF-8, so binary or invalid sequences become replacement characters
        // in the text.
        return Result.success(
            MessagePart.File(
                name = files.displayName(uri)?.takeIf { it.isNotBlank() } ?: "attachment",
                text = String(bytes, Charsets.UTF_8),
            ),
        )
    }

    fun removeAttachment(index: Int) = _state.update {
        // An index out of range leaves the list unchanged.
        it.copy(attachments = it.attachments.filterIndexed { i, _ -> i != index })
    }

    /** Отправить черновик и вложения ходом в текущей вкладке. */
    fun send() {
        val snap = _state.value
        if (!snap.canSend) return
        // Guards against a second launch even when the state flags would allow a send.
        if (turn?.isActive == true) return
        val userText = snap.draft.trim()
        val parts = snap.attachments
        // The user message is shown at once with a random id; its attachments are not shown in it,
        // and restore later replaces the list with stored history.
        _state.update { s ->
            s.copy(
                messages = s.messages + ChatMessage.user(UUID.randomUUID().toString(), userText),
                busy = true,
                streaming = "",
                tools = emptyList(),
                error = null,
                draft = "",
                attachments = emptyList(),
                // Новый ход — отметка прерванного больше не актуальна.
                interruptedTurn = false,
            )
        }
        interrupted = false
        // First send gets token 1; a stop raises it to 2, so turn 1's finally sees 1 ≠ 2 and
        // leaves resetting to stop.
        turnToken += 1
        val token = turnToken
        val targetSession = sessionId
        // Recorded so switchSession can mark this tab busy when the user comes back to it.
        turnSessionId = targetSession
        _state.update { it.copy(streamingSessionId = targetSession) }
        turn = viewModelScope.launch {
            try {
                // The lambda reads the field on each call, so a later stop is seen by the running
                // turn.
                sendMessage(targetSession, userText, parts) { interrupted }
                    .collect { chunk -> onChunk(chunk, targetSession) }
                // History is reloaded only when this is still the latest turn, which keeps a
                // superseded turn from overwriting the newer state.
                if (token == turnToken) restore()
            } finally {
                // Локальное состояние сбрасывается всегда (отмена корутины тоже),
                // если ход не был заменён следующим.
                if (token == turnToken) {
                    turnSessionId = null
                    _state.update {
                        it.copy(busy = false, streaming = "", tools = emptyList(), streamingSessionId = null)
                    }
                }
            }
        }
    }

    /** Прервать текущий ход: его поздняя финализация отбрасывается по [turnToken]. */
    fun stop() {
        // Nothing to stop when no turn is marked busy.
        if (!_state.value.busy) return
        interrupted = true
        val job = turn
        turn = null
        // Bumping the token makes the cancelled turn's own finally skip its reset.
        turnToken += 1
        val token = turnToken
        viewModelScope.launch {
            // Waits for the cancelled turn, including its finally block, to end before resetting
            // state.
            job?.cancelAndJoin()
            // A send started while waiting has changed the token, and its state is left alone.
            if (token == turnToken) {
                turnSessionId = null
                _state.update {
                    it.copy(busy = false, streaming = "", tools = emptyList(), streamingSessionId = null)
                }
                restore()
            }
        }
    }

    /** Закрыть баннер ошибки. */
    fun dismissError() = _state.update { it.copy(error = null) }

    /** Повторить последнее сообщение пользователя, если сейчас нет активного хода. */
    fun retryInterrupted() {
        // Uses the last USER message shown; with none, nothing happens.
        val lastUser = _state.value.messages.lastOrNull { it.role == Role.USER } ?: return
        if (_state.value.busy) return
        // send reads the draft just set, plus any attachments still pending; if send refuses, the
        // text stays in the draft.
        _state.update { it.copy(draft = lastUser.text, interruptedTurn = false) }
        send()
    }

    /**
     * targetSession may be null, which never matches a real open tab.
     */
    internal fun onChunk(chunk: StreamChunk, targetSession: String?) {
        // UI показывает чанки только открытой вкладки.
        if (sessionId != targetSession) return
        when (chunk) {
            is StreamChunk.Text -> _state.update { it.copy(streaming = it.streaming + chunk.content) }
            is StreamChunk.ToolStarted -> _state.update {
                // Each start adds an entry, so a repeated callId creates two entries, and a
                // matching finish updates both.
                it.copy(
                    tools = it.tools + ToolActivity(
                        callId = chunk.callId,
                        name = chunk.name,
                        argumentsJson = chunk.argumentsJson,
                        done = false,
                        ok = false,
                        result = "",
                    ),
                )
            }
            is StreamChunk.ToolFinished -> _state.update { s ->
                // Результат прикладывается к активности с тем же callId.
                s.copy(
                    tools = s.tools.map { t ->
                        if (t.callId == chunk.callId) {
                            t.copy(done = true, ok = chunk.ok, result = chunk.result)
                        } else t
                    },
                )
            }
            // Отмену ошибкой не показываем.
            is StreamChunk.Failed -> if (chunk.error != ChatError.Cancelled) {
                // Cancellation is neither logged nor shown; every other failure sets the error
                // banner.
                log.w(TAG, "ход не удался: ${chunk.error}")
                _state.update { it.copy(error = chunk.error) }
            }
            else -> Unit
        }
    }

    /**
     * TAG is used for warning logs; the other constants cap the default tab id, file attachments
     * and tab titles.
     */
    companion object {
        private const val TAG = "ChatViewModel"

        /** Вкладка по умолчанию, когда сохранённых вкладок нет. */
        private const val DEFAULT_SESSION = "default"

        /** Потолок файла-вложения (256 KB). */
        const val MAX_FILE_BYTES = 262144

        /** Потолок имени вкладки (до 40 символов). */
        const val MAX_TITLE_LENGTH = 40
    }

    // endregion
}
