package com.velmevo.configurator.vms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.model.feedback.FeedbackAuthorRole
import com.velmevo.configurator.domain.model.feedback.MyFeedbackItem
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.port.feedback.FeedbackApi
import com.velmevo.configurator.domain.port.feedback.FeedbackSeenStore
import com.velmevo.configurator.domain.port.feedback.ImageAttachments
import com.velmevo.configurator.domain.port.plugin.FileDialogs
import com.velmevo.configurator.domain.usecase.feedback.LoadFeedbackThread
import com.velmevo.configurator.domain.usecase.feedback.PostFeedbackReply
import com.velmevo.configurator.ui.UiMessages

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

/**
 * State holder of the dialog listing the user's own feedback tickets. The list is loaded
 * page by page (offset-paged); the open ticket is a thread ([ThreadUiState]) the user can
 * answer in.
 *
 * Whatever is shown is bound to the account it was fetched for: when the signed-in state
 * changes, the list loads, the open thread and the cached attachments are dropped. A
 * response arriving for an account that is no longer signed in is dropped, not shown.
 *
 * Both sources are loaded on demand rather than watched, one load at a time each — see
 * [listJob] and [threadJob]. The unread badges are computed when the list lands and again
 * after a thread is opened.
 */
@HiltViewModel
class MyFeedbackViewModel @Inject constructor(
    private val api: FeedbackApi,
    private val loadThread: LoadFeedbackThread,
    internal val postReply: PostFeedbackReply,
    private val seen: FeedbackSeenStore,
    private val session: AuthSession,
    private val images: ImageAttachments,
    private val dialogs: FileDialogs,
    internal val messages: UiMessages,
) : ViewModel() {
    private val _state = MutableStateFlow<MyFeedbackUiState>(MyFeedbackUiState.SignInRequired)
    val state: StateFlow<MyFeedbackUiState> = _state.asStateFlow()

    private val _thread = MutableStateFlow<ThreadUiState>(ThreadUiState.Closed)
    val thread: StateFlow<ThreadUiState> = _thread.asStateFlow()

    /** Attachment bytes already downloaded, keyed by attachment id. */
    internal val attachmentCache = mutableMapOf<String, ByteArray>()

    /** The list load in flight, if any. A new load cancels it. */
    private var listJob: Job? = null

    /** The open ticket's load, if any. Replaced whenever a ticket is opened or closed. */
    private var threadJob: Job? = null

    init {
        // On every sign-in state change, whatever was loaded for the previous state goes
        // before the next page is asked for.
        viewModelScope.launch {
            session.state.collect { authState ->
                listJob?.cancel()
                threadJob?.cancel()
                _thread.value = ThreadUiState.Closed
                // Keyed by attachment id only: without this, one user's image shows in
                // the next person's ticket.
                attachmentCache.clear()
                if (authState is AuthState.Authenticated) load(reset = true) else {
                    _state.value = MyFeedbackUiState.SignInRequired
                }
            }
        }
    }

    /** The held items — empty unless the list is what is on screen. */
    private fun items(): List<MyFeedbackItem> = (_state.value as? MyFeedbackUiState.Ready)?.items.orEmpty()

    /** Reloads the list from the first page without replacing it by a loading state. */
    fun refresh() = load(reset = true, quiet = true)

    /** What a scroll near the bottom asks for. Ignored while there is no more, and while
     *  a page is in flight. */
    fun loadMore() {
        // Any state other than Ready, including Loading and Error, also blocks paging.
        if ((_state.value as? MyFeedbackUiState.Ready)?.hasMore != true || listJob?.isActive == true) return
        load(reset = false)
    }

    private fun load(reset: Boolean, quiet: Boolean = false) {
        // A refresh cancels a page still loading, so the two results never merge into one list.
        listJob?.cancel()
        // Taken before the launch, so the check after the network call compares against the
        // account signed in when the request was made.
        val owner = ownerSub()
        listJob = viewModelScope.launch {
            val shown = _state.value
            val held = if (reset) emptyList() else items()
            if (reset && !quiet) _state.value = MyFeedbackUiState.Loading
            // A quiet refresh keeps the shown items, flagged as refreshing. From a state other
            // than Ready it changes nothing until the result arrives.
            if (quiet && shown is MyFeedbackUiState.Ready) _state.value = shown.copy(refreshing = true)
            // Offset is the count of items held, so after two pages of 20 the next request asks
            // for offset 40. A reset holds nothing and starts at 0.
            val result = api.listMine(limit = PAGE_SIZE, offset = held.size)
            // Drop a response fetched for an account that is no longer signed in.
            if (owner != ownerSub()) return@launch
            // A new ticket can shift rows so the same id arrives on two pages; distinctBy keeps
            // the held copy of a repeated id.
            result.fold(
                onFailure = { _state.value = MyFeedbackUiState.Error(messages.feedbackFailure(it)) },
                onSuccess = { page ->
                    val items = (held + page.items).distinctBy { it.id }
                    _state.value = MyFeedbackUiState.Ready(items, page.total, unreadOf(items, owner))
                    // Only when the list is known to be complete — any later page could bring
                    // the ids the marks are for.
                    if (items.size >= page.total) seen.prune(owner, items.mapTo(mutableSetOf()) { it.id })
                },
            )
        }
    }

    /** Opens a ticket: shows it as loading, then loads its thread and marks it seen. */
    fun openThread(item: MyFeedbackItem) {
        threadJob?.cancel()
        // Set before the load starts, so stillOpen already sees this ticket when the result
        // returns.
        _thread.value = ThreadUiState.Loading(item)
        threadJob = viewModelScope.launch { reloadThread(item) }
    }

    fun closeThread() {
        // A load still running for the closed ticket has nowhere to land.
        threadJob?.cancel()
        _thread.value = ThreadUiState.Closed
    }

    fun reply(body: String) {
        // A blank plain reply is ignored, while the image and log replies substitute their own
        // text.
        if (body.isBlank()) return
        send(body)
    }

    /**
     * Picks an image, prepares it, then posts it with the reply. Cancelling the picker
     * sends nothing.
     */
    fun replyWithImage(body: String, emptyBodyText: String) = send(body.ifBlank { emptyBodyText }, prepareImage = {
        dialogs.openFile(listOf("image/*"))?.let { images.prepare(it).getOrThrow() }
    })

    /** A reply carrying this app's logs. */
    fun replyWithLogs(body: String, emptyBodyText: String) = send(body.ifBlank { emptyBodyText }, includeLogs = true)

    // Shared by all reply kinds: posts to the open ticket unless a post is already running,
    // then reloads the thread; a failure is shown on the thread.
    private fun send(
        body: String,
        includeLogs: Boolean = false,
        prepareImage: (suspend () -> ByteArray?)? = null,
    ) {
        // Replies go only to a loaded thread; a loading, failed or closed thread ignores them.
        val current = _thread.value as? ThreadUiState.Ready ?: return
        // A second reply while one is posting is dropped, not queued.
        if (current.posting) return
        val owner = ownerSub()
        viewModelScope.launch {
            // Inside the send, so a broken picker or a file it cannot open fails this reply
            // rather than the conversation.
            val image = try {
                prepareImage?.invoke()
            } catch (e: Exception) {
                if (stillOpen(current.item, owner)) _thread.value = current.copy(error = messages.feedbackFailure(e))
                return@launch
            }
            // No file from the picker means it was cancelled: nothing is posted and the thread is
            // left as it was.
            if (prepareImage != null && image == null) return@launch
            if (!stillOpen(current.item, owner)) return@launch
            _thread.value = current.copy(posting = true, error = null)
            postReply(current.item.id, body, image, includeLogs = includeLogs).fold(
                onFailure = { if (stillOpen(current.item, owner)) _thread.value = current.copy(posting = false, error = messages.feedbackFailure(it)) },
                onSuccess = { reloadThread(current.item) },
            )
        }
    }

    /** The bytes of an attachment, remembered by attachment id until the signed-in state
     *  changes. Null when the download fails. */
    suspend fun attachmentBytes(feedbackId: String, attachmentId: String): ByteArray? {
        attachmentCache[attachmentId]?.let { return it }
        // A failed download is not cached, so the next call tries again.
        val bytes = api.getAttachment(feedbackId, attachmentId).getOrNull() ?: return null
        attachmentCache[attachmentId] = bytes
        return bytes
    }

    private suspend fun reloadThread(item: MyFeedbackItem) {
        val owner = ownerSub()
        loadThread(item.id).fold(
            onFailure = {
                if (stillOpen(item, owner)) {
                    _thread.value = ThreadUiState.Failed(item, messages.feedbackFailure(it))
                }
            },
            onSuccess = { thread ->
                if (!stillOpen(item, owner)) return
                _thread.value = ThreadUiState.Ready(item, thread)
                // Stamp what the user is looking at — from the data, not the clock.
                val lastSupport = thread.comments
                    .filter { it.authorRole == FeedbackAuthorRole.SUPPORT }
                    .maxOfOrNull { it.createdAt }
                seen.markSeen(owner, item.id, lastSupport)
                // The badge drawn from that will not fall on its own: it is set against the
                // marks as they stood when the list loaded.
                (_state.value as? MyFeedbackUiState.Ready)?.let {
                    val unread = unreadOf(it.items, owner)
                    // A list that a refresh replaced while the marks were read is not written back.
                    if (_state.value === it) _state.value = it.copy(unread = unread)
                }
            },
        )
    }

    /**
     * True only while the same account is signed in and the thread on screen is still for this
     * ticket id, so a load for a closed or replaced ticket lands nowhere.
     */
    private fun stillOpen(item: MyFeedbackItem, owner: String?): Boolean =
        owner == ownerSub() && (_thread.value as? ThreadUiState.Open)?.item?.id == item.id

    /**
     * Ids of tickets with a support comment newer than the owner's seen mark for them.
     */
    private suspend fun unreadOf(items: List<MyFeedbackItem>, owner: String?): Set<String> {
        // Only the marks as they stand now; later changes to the store do not update this set.
        val marks = seen.marks(owner).first()
        // Unread only if strictly newer: a mark equal to the last support comment counts as read.
        // With no mark, 0 is used, so a support comment at 1500 is unread. A ticket with no
        // support comment is never unread.
        return items.filter { item -> (item.lastSupportCommentAt ?: return@filter false) > (marks[item.id] ?: 0L) }
            .mapTo(mutableSetOf()) { it.id }
    }

    /**
     * Null whenever not signed in; two nulls compare equal in the owner checks.
     */
    private fun ownerSub(): String? = (session.state.value as? AuthState.Authenticated)?.user?.sub

    private companion object {
        /** Tickets per list page. */
        const val PAGE_SIZE = 20
    }
}
