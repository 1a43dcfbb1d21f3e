package com.velmevo.configurator.ui.screen

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.ThumbDown
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.chat.ChatError
import com.velmevo.configurator.domain.model.chat.ChatMessage
import com.velmevo.configurator.domain.model.chat.ChatSession
import com.velmevo.configurator.domain.model.chat.MessagePart
import com.velmevo.configurator.domain.model.chat.Rating
import com.velmevo.configurator.domain.model.chat.Role
import com.velmevo.configurator.domain.port.chat.LlmModel
import com.velmevo.configurator.ui.component.chat.ChatTabsComposableSingletons
import com.velmevo.configurator.ui.ext.decodeImage
import com.velmevo.configurator.ui.ext.isPermissionGranted
import com.velmevo.configurator.vms.ChatUiState
import com.velmevo.configurator.vms.ChatViewModel
import com.velmevo.configurator.vms.ToolActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Оценка ответа, как её передаёт [Bubble]: хороший ответ. */
private const val RATE_GOOD = 1

/** Оценка ответа, как её передаёт [Bubble]: плохой ответ. */
private const val RATE_BAD = -1

/**
 * Экран чата: вкладки бесед, выбор модели, лента сообщений с идущим ответом и шагами
 * инструментов, вложения, диктовка и поле ввода. [onSignIn] открывает вход, когда чат
 * отвечает, что сессия истекла.
 */
@Composable
fun ChatScreen(
    padding: PaddingValues,
    onSignIn: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val vm: ChatViewModel = hiltViewModel()
    val state by vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The recorder needs the microphone; the request is made on the first tap.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) vm.startRecording()
    }

    Column(modifier = modifier.fillMaxSize().padding(padding)) {
        ChatTabs(
            sessions = state.sessions,
            activeId = state.activeSessionId,
            onSelect = vm::switchSession,
            onNew = vm::newSession,
            onClose = vm::closeSession,
            onRename = vm::renameSession,
        )
        ModelBar(
            state = state,
            onOpen = vm::loadModels,
            onSelect = vm::selectModel,
        )
        state.error?.let { error ->
            ErrorBanner(error = error, onSignIn = onSignIn, onDismiss = vm::dismissError)
        }
        Conversation(
            state = state,
            onCopy = { text -> copyToClipboard(context, text) },
            onRate = { id, value, note -> vm.rate(id, if (value > 0) Rating.GOOD else Rating.BAD, note) },
            onRetry = vm::retryInterrupted,
            modifier = Modifier.weight(1f),
        )
        if (state.attachments.isNotEmpty()) {
            Attachments(parts = state.attachments, onRemove = vm::removeAttachment)
        }
        InputRow(
            state = state,
            onDraft = vm::setDraft,
            onAttach = vm::attachFile,
            onSend = vm::send,
            onStop = vm::stop,
            onRecord = {
                if (context.isPermissionGranted(Manifest.permission.RECORD_AUDIO)) vm.startRecording()
                else micPermission.launch(Manifest.permission.RECORD_AUDIO)
            },
            onStopRecording = vm::stopRecording,
            onCancelRecording = vm::cancelRecording,
        )
    }
}

/** Строка вкладок: открытая подсвечена, у каждой — закрытие; меню «все чаты» с переименованием. */
@Composable
private fun ChatTabs(
    sessions: List<ChatSession>,
    activeId: String,
    onSelect: (String) -> Unit,
    onNew: () -> Unit,
    onClose: (String) -> Unit,
    onRename: (String, String) -> Unit,
) {
    var menu by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf<ChatSession?>(null) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            sessions.forEach { session ->
                val active = session.id == activeId
                Row(
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(
                            if (active) MaterialTheme.colorScheme.secondaryContainer
                            else MaterialTheme.colorScheme.surfaceVariant,
                        )
                        .clickable { onSelect(session.id) }
                        .padding(start = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = tabTitle(session),
                        style = MaterialTheme.typography.labelMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.widthIn(max = 140.dp),
                    )
                    IconButton(
                        onClick = { onClose(session.id) },
                        modifier = Modifier.size(28.dp),
                        content = ChatTabsComposableSingletons.closeTabIcon,
                    )
                }
            }
        }
        IconButton(onClick = onNew, content = ChatTabsComposableSingletons.newTabIcon)
        Box {
            IconButton(onClick = { menu = true }, content = ChatTabsComposableSingletons.allTabsIcon)
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                sessions.forEach { session ->
                    DropdownMenuItem(
                        text = { Text(tabTitle(session), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        onClick = {
                            menu = false
                            onSelect(session.id)
                        },
                    )
                }
                HorizontalDivider()
                DropdownMenuItem(
                    text = ChatTabsComposableSingletons.renameText,
                    onClick = {
                        menu = false
                        renaming = sessions.firstOrNull { it.id == activeId }
                    },
                )
            }
        }
    }
    renaming?.let { session ->
        RenameDialog(
            initial = session.title,
            onApply = { title ->
                onRename(session.id, title)
                renaming = null
            },
            onDismiss = { renaming = null },
        )
    }
}

@Composable
private fun tabTitle(session: ChatSession): String =
    session.title.ifBlank { stringResource(R.string.chat_tab_new) }

@Composable
private fun RenameDialog(initial: String, onApply: (String) -> Unit, onDismiss: () -> Unit) {
    var title by rememberSaveable { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ChatTabsComposableSingletons.renameText,
        text = {
            OutlinedTextField(
                value = title,
                onValueChange = { title = it.take(ChatViewModel.MAX_TITLE_LENGTH) },
                singleLine = true,
                placeholder = { Text(stringResource(R.string.chat_tab_rename_hint)) },
            )
        },
        confirmButton = {
            TextButton(
                onClick = { onApply(title) },
                enabled = title.isNotBlank(),
                content = ChatTabsComposableSingletons.renameApplyText,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ChatTabsComposableSingletons.renameCancelText) },
    )
}

/** Выбор модели (список подгружается при открытии) и заполнение окна контекста. */
@Composable
private fun ModelBar(state: ChatUiState, onOpen: () -> Unit, onSelect: (LlmModel) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.weight(1f)) {
            TextButton(
                onClick = {
                    onOpen()
                    open = true
                },
            ) {
                Text(
                    text = state.model ?: stringResource(R.string.chat_model),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Icon(Icons.Filled.ArrowDropDown, contentDescription = stringResource(R.string.chat_model))
            }
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                state.models.forEach { model ->
                    DropdownMenuItem(
                        text = {
                            Text(
                                if (model.vision) stringResource(R.string.chat_model_vision, model.id) else model.id,
                            )
                        },
                        onClick = {
                            open = false
                            onSelect(model)
                        },
                    )
                }
            }
        }
        state.contextPercent?.let { percent ->
            Column(horizontalAlignment = Alignment.End, modifier = Modifier.width(96.dp)) {
                Text(
                    stringResource(R.string.chat_context, percent),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                LinearProgressIndicator(
                    progress = { percent / 100f },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/** Баннер ошибки; при истёкшей сессии — кнопка входа. */
@Composable
private fun ErrorBanner(error: ChatError, onSignIn: () -> Unit, onDismiss: () -> Unit) {
    Surface(
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
        shape = RoundedCornerShape(8.dp),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
    ) {
        Row(
            modifier = Modifier.padding(start = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = errorText(error),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f).padding(vertical = 8.dp),
            )
            if (error == ChatError.NotAuthenticated) {
                TextButton(onClick = onSignIn, content = ComposableSingletons.signInTextLambda)
            }
            IconButton(onClick = onDismiss, content = ComposableSingletons.dismissIconLambda)
        }
    }
}

@Composable
private fun errorText(error: ChatError): String = when (error) {
    is ChatError.UpgradeRequired -> error.message
    is ChatError.Provider -> error.message
    ChatError.NotAuthenticated -> stringResource(R.string.chat_error_sign_in)
    ChatError.Network -> stringResource(R.string.chat_error_network)
    ChatError.Timeout -> stringResource(R.string.chat_error_timeout)
    is ChatError.Http -> stringResource(R.string.chat_error_http, error.status)
    ChatError.Cancelled -> stringResource(R.string.chat_error_cancelled)
    is ChatError.Protocol -> stringResource(R.string.chat_error_protocol)
    ChatError.NoModelSelected -> stringResource(R.string.chat_error_no_model)
    ChatError.AttachmentTooLarge -> stringResource(R.string.chat_error_attachment_large)
    ChatError.AttachmentFailed -> stringResource(R.string.chat_error_attachment_failed)
    ChatError.AttachmentNeedsVision -> stringResource(R.string.chat_error_attachment_vision)
    ChatError.VoiceFailed -> stringResource(R.string.chat_error_voice_failed)
    ChatError.VoiceTooLong -> stringResource(R.string.chat_error_voice_long)
    ChatError.VoiceTooShort -> stringResource(R.string.chat_error_voice_short)
    ChatError.VoiceNotAllowed -> stringResource(R.string.chat_error_voice_not_allowed)
}

/**
 * Лента: сохранённые реплики, затем у идущего ответа — шаги инструментов и текст (или
 * индикатор ожидания), в конце — предложение повторить прерванный ход.
 */
@Composable
private fun Conversation(
    state: ChatUiState,
    onCopy: (String) -> Unit,
    onRate: (String, Int, String?) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Tool results and tool-call-only replies are not shown as bubbles.
    val messages = remember(state.messages) {
        state.messages.filter { it.role == Role.USER || (it.role == Role.ASSISTANT && it.text.isNotBlank()) }
    }
    val live = state.busy && state.streamingSessionId == state.activeSessionId
    val tools = if (live) state.tools else emptyList()
    val listState = rememberLazyListState()
    val total = messages.size + tools.size + if (live) 1 else 0
    // The newest content is kept in view while it arrives.
    LaunchedEffect(total, state.streaming.length, state.interruptedTurn) {
        if (total > 0) listState.scrollToItem(total - 1 + if (state.interruptedTurn && !state.busy) 1 else 0)
    }
    if (messages.isEmpty() && !live) {
        Box(modifier = modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
            Text(
                stringResource(R.string.chat_empty),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        return
    }
    LazyColumn(
        state = listState,
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(
            count = messages.size,
            key = MessageItemKey({ m: ChatMessage -> m.id }, messages),
            contentType = MessageItemContentType(DefaultMessageContentType, messages),
            itemContent = messageItemContent(messages, onCopy, onRate),
        )
        if (live) {
            items(
                count = tools.size,
                key = ToolItemKey({ t: ToolActivity -> "tool-${t.callId}" }, tools),
                contentType = ToolItemContentType(DefaultToolContentType, tools),
                itemContent = toolItemContent(tools),
            )
            if (state.streaming.isEmpty()) {
                item(key = "thinking", content = ComposableSingletons.thinkingItemLambda)
            } else {
                item(key = "streaming") {
                    Bubble(ChatMessage.assistant("streaming", state.streaming), onCopy, onRate)
                }
            }
        }
        if (state.interruptedTurn && !state.busy) {
            item(key = "interrupted") {
                Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        stringResource(R.string.chat_interrupted),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    OutlinedButton(onClick = onRetry, content = ComposableSingletons.retryTextLambda)
                }
            }
        }
    }
}

/**
 * Пузырь реплики. Вопрос — справа, со своими картинками и файлами; ответ — слева, с
 * копированием и оценкой, если у ответа есть id запроса провайдера и он ещё не оценён.
 * [onRate] получает id сообщения, [RATE_GOOD] или [RATE_BAD] и необязательную заметку.
 */
@Composable
internal fun Bubble(
    message: ChatMessage,
    onCopy: (String) -> Unit,
    onRate: (String, Int, String?) -> Unit,
) {
    when (message.role) {
        Role.USER -> Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
            Surface(
                color = MaterialTheme.colorScheme.primaryContainer,
                contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                shape = RoundedCornerShape(16.dp, 16.dp, 4.dp, 16.dp),
                modifier = Modifier.widthIn(max = 320.dp),
            ) {
                Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                    message.parts.forEach { part ->
                        when (part) {
                            is MessagePart.Text -> SelectionContainer {
                                Text(part.text, style = MaterialTheme.typography.bodyMedium)
                            }
                            is MessagePart.Image -> Thumbnail(part.bytes, Modifier.padding(vertical = 2.dp))
                            is MessagePart.File -> Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Filled.AttachFile, contentDescription = null, modifier = Modifier.size(16.dp))
                                Text(part.name, style = MaterialTheme.typography.labelMedium)
                            }
                        }
                    }
                }
            }
        }
        Role.ASSISTANT -> Column(modifier = Modifier.fillMaxWidth()) {
            Surface(
                color = MaterialTheme.colorScheme.surfaceVariant,
                contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                shape = RoundedCornerShape(16.dp, 16.dp, 16.dp, 4.dp),
            ) {
                SelectionContainer {
                    Text(
                        message.text,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    )
                }
            }
            BubbleActions(message, onCopy, onRate)
        }
        // Tool results and system text have no bubble.
        Role.TOOL, Role.SYSTEM -> Unit
    }
}

@Composable
private fun BubbleActions(
    message: ChatMessage,
    onCopy: (String) -> Unit,
    onRate: (String, Int, String?) -> Unit,
) {
    var askNote by remember(message.id) { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { onCopy(message.text) }, modifier = Modifier.size(32.dp)) {
            Icon(Icons.Filled.ContentCopy, stringResource(R.string.chat_copy), Modifier.size(16.dp))
        }
        // Only a reply with a provider request id can be rated, and only once.
        if (message.providerRequestId != null) {
            when (message.rating) {
                null -> {
                    IconButton(onClick = { onRate(message.id, RATE_GOOD, null) }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Outlined.ThumbUp, stringResource(R.string.chat_rate_good), Modifier.size(16.dp))
                    }
                    IconButton(onClick = { askNote = true }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Outlined.ThumbDown, stringResource(R.string.chat_rate_bad), Modifier.size(16.dp))
                    }
                }
                Rating.GOOD -> Icon(
                    Icons.Filled.ThumbUp,
                    stringResource(R.string.chat_rated_good),
                    Modifier.padding(8.dp).size(16.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Rating.BAD -> Icon(
                    Icons.Filled.ThumbDown,
                    stringResource(R.string.chat_rated_bad),
                    Modifier.padding(8.dp).size(16.dp),
                    tint = MaterialTheme.colorScheme.error,
                )
            }
        }
    }
    if (askNote) {
        BadRatingDialog(
            onSend = { note ->
                askNote = false
                onRate(message.id, RATE_BAD, note.trim().ifEmpty { null })
            },
            onDismiss = { askNote = false },
        )
    }
}

/** Плохая оценка с необязательной заметкой о том, что не так. */
@Composable
private fun BadRatingDialog(onSend: (String) -> Unit, onDismiss: () -> Unit) {
    var note by rememberSaveable { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletons.rateBadTextLambda,
        text = {
            OutlinedTextField(
                value = note,
                onValueChange = { note = it.take(MAX_NOTE_LENGTH) },
                placeholder = ComposableSingletons.rateNoteHintTextLambda,
                minLines = 2,
            )
        },
        confirmButton = { TextButton(onClick = { onSend(note) }, content = ComposableSingletons.sendTextLambda) },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletons.renameCancelTextLambda) },
    )
}

/** Ответ ещё не начался: три мерцающие точки. */
@Composable
internal fun Thinking() {
    val transition = rememberInfiniteTransition(label = "thinking")
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        repeat(3) { index ->
            val alpha by transition.animateFloat(
                initialValue = 0.2f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 600, delayMillis = index * 200),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "dot$index",
            )
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .alpha(alpha)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.onSurfaceVariant),
            )
        }
    }
}

/** Черновые вложения: картинки миниатюрами, файлы по имени; у каждого — удаление. */
@Composable
private fun Attachments(parts: List<MessagePart>, onRemove: (Int) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        parts.forEachIndexed { index, part ->
            InputChip(
                selected = false,
                onClick = { onRemove(index) },
                label = {
                    Text(
                        when (part) {
                            is MessagePart.File -> part.name
                            is MessagePart.Text -> part.text
                            is MessagePart.Image -> stringResource(R.string.chat_image)
                        },
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.widthIn(max = 140.dp),
                    )
                },
                avatar = if (part is MessagePart.Image) {
                    { Thumbnail(part.bytes, Modifier.size(24.dp)) }
                } else {
                    null
                },
                trailingIcon = ComposableSingletons.attachmentRemoveIconLambda,
            )
        }
    }
}

/** Миниатюра картинки; декодируется вне главного потока. */
@Composable
private fun Thumbnail(bytes: ByteArray, modifier: Modifier = Modifier) {
    val bitmap = produceState<Bitmap?>(initialValue = null, bytes) {
        value = withContext(Dispatchers.Default) { bytes.decodeImage(320) }
    }.value
    if (bitmap != null) {
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = stringResource(R.string.chat_image),
            contentScale = ContentScale.Crop,
            modifier = modifier.widthIn(max = 160.dp).clip(RoundedCornerShape(8.dp)),
        )
    }
}

/** Поле ввода с вложением, диктовкой и отправкой (или остановкой идущего ответа). */
@Composable
private fun InputRow(
    state: ChatUiState,
    onDraft: (String) -> Unit,
    onAttach: () -> Unit,
    onSend: () -> Unit,
    onStop: () -> Unit,
    onRecord: () -> Unit,
    onStopRecording: () -> Unit,
    onCancelRecording: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onAttach, enabled = state.canAttachMore, content = ComposableSingletons.attachIconLambda)
        OutlinedTextField(
            value = state.draft,
            onValueChange = onDraft,
            enabled = !state.recording && !state.transcribing,
            placeholder = {
                Text(
                    stringResource(
                        when {
                            state.recording -> R.string.chat_voice_recording
                            state.transcribing -> R.string.chat_voice_transcribing
                            else -> R.string.chat_input_hint
                        },
                    ),
                )
            },
            maxLines = 6,
            modifier = Modifier.weight(1f),
        )
        when {
            state.transcribing -> CircularProgressIndicator(modifier = Modifier.padding(12.dp).size(24.dp), strokeWidth = 2.dp)
            state.recording -> {
                IconButton(onClick = onCancelRecording) {
                    Icon(Icons.Filled.Close, stringResource(R.string.chat_voice_cancel))
                }
                IconButton(onClick = onStopRecording) {
                    Icon(Icons.Filled.Mic, stringResource(R.string.chat_voice_stop), tint = MaterialTheme.colorScheme.error)
                }
            }
            else -> IconButton(onClick = onRecord, enabled = !state.busy) {
                Icon(Icons.Filled.Mic, stringResource(R.string.chat_voice_record))
            }
        }
        Spacer(Modifier.width(2.dp))
        if (state.busy) {
            IconButton(onClick = onStop, content = ComposableSingletons.stopIconLambda)
        } else {
            IconButton(onClick = onSend, enabled = state.canSend, content = ComposableSingletons.sendIconLambda)
        }
    }
}

private fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
}

/** Заметка к плохой оценке длиннее этого не уходит на сервер. */
private const val MAX_NOTE_LENGTH = 500
