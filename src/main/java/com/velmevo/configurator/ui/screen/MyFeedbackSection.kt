/*
 * Shows the signed-in user's own feedback as a paginated, pull-to-refresh list, and swaps to a
 * thread view with attachments, comments and a reply bar. MyFeedbackSection collects two flows
 * from the view model. The thread flow picks whether the list or the detail screen is composed.
 * Every user action goes back to the view model as a method reference, so these composables keep
 * no data state of their own except the reply draft. Attachments are grouped by comment.
 * Screenshots are loaded through the view model's suspend byte loader and decoded off the main
 * thread into downsampled bitmaps, and other files are listed by name and size.
 */
package com.velmevo.configurator.ui.screen

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.feedback.AttachmentKind
import com.velmevo.configurator.domain.model.feedback.FeedbackAttachment
import com.velmevo.configurator.domain.model.feedback.FeedbackAuthorRole
import com.velmevo.configurator.domain.model.feedback.FeedbackComment
import com.velmevo.configurator.domain.model.feedback.MyFeedbackItem
import com.velmevo.configurator.domain.model.feedback.MyFeedbackStatus
import com.velmevo.configurator.ui.component.SectionLoading
import com.velmevo.configurator.ui.component.SectionMessage
import com.velmevo.configurator.ui.component.SectionSignInRequired
import com.velmevo.configurator.ui.ext.refreshAction
import com.velmevo.configurator.ui.theme.ConfiguratorTheme
import com.velmevo.configurator.ui.theme.StatusColors
import com.velmevo.configurator.ui.theme.statusColors
import com.velmevo.configurator.vms.MyFeedbackUiState
import com.velmevo.configurator.vms.MyFeedbackViewModel
import com.velmevo.configurator.vms.ThreadUiState
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Cabinet section to view and participate in the signed-in user's own feedback.
 *
 * Owns its [MyFeedbackViewModel] ([hiltViewModel]); the view model's [ThreadUiState] flips the
 * section from the list to a thread view and back.
 */
@Composable
fun MyFeedbackSection(onSignIn: () -> Unit) {
    // The view model comes from Hilt and is scoped to the current ViewModelStoreOwner, so list and
    // thread state survive recomposition and configuration changes.
    val vm = hiltViewModel<MyFeedbackViewModel>()
    // Both flows are collected with lifecycle awareness, so collection pauses while the owner is
    // below STARTED.
    val state by vm.state.collectAsStateWithLifecycle()
    val thread by vm.thread.collectAsStateWithLifecycle()

    // The delegated property is copied into a local because Kotlin cannot smart-cast a property
    // read through a delegate; the branches below need t narrowed to Open and its subtypes.
    when (val t = thread) {
        // When no thread is open the list is shown, and the list's open callback is what moves the
        // view model into an Open state.
        ThreadUiState.Closed ->
            ListScreen(state, vm::refresh, vm::loadMore, vm::openThread, onSignIn)
        is ThreadUiState.Open ->
            DetailScaffold(t.item, onBack = vm::closeThread) {
                // The header comes from t.item for every Open subtype, so the back button and
                // status stay usable while the thread is loading or after it has failed.
                when (t) {
                    is ThreadUiState.Loading -> SectionLoading()
                    is ThreadUiState.Failed -> SectionMessage(t.message)
                    is ThreadUiState.Ready -> ThreadContent(
                        ready = t,
                        onReply = vm::reply,
                        onReplyWithImage = vm::replyWithImage,
                        onReplyWithLogs = vm::replyWithLogs,
                        loadBytes = vm::attachmentBytes,
                    )
                }
            }
    }
}

/**
 * Maps each list state to exactly one view: sign-in prompt, spinner, error message, or the
 * refreshable list.
 */
@Composable
private fun ListScreen(
    state: MyFeedbackUiState,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onOpen: (MyFeedbackItem) -> Unit,
    onSignIn: () -> Unit,
) {
    when (state) {
        MyFeedbackUiState.SignInRequired -> SectionSignInRequired(
            message = stringResource(R.string.feedback_sign_in_required),
            actionLabel = stringResource(R.string.feedback_sign_in),
            onSignIn = onSignIn,
        )
        // A full-screen spinner is shown only for this state; later refreshes keep the Ready list
        // and show the pull indicator instead.
        MyFeedbackUiState.Loading -> SectionLoading()
        is MyFeedbackUiState.Error -> SectionMessage(state.message)
        is MyFeedbackUiState.Ready -> PullToRefreshBox(
            isRefreshing = state.refreshing,
            onRefresh = onRefresh,
            modifier = Modifier
                .fillMaxSize()
                .refreshAction(
                    label = stringResource(R.string.feedback_refresh),
                    enabled = !state.refreshing,
                    onRefresh = onRefresh,
                ),
        ) {
            // The empty message is an item of this LazyColumn rather than a separate view, so it
            // sits in the same scrollable content as the rows inside the refresh box.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                if (state.items.isEmpty()) {
                    item {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(32.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(stringResource(R.string.feedback_empty))
                        }
                    }
                }
                // Rows are keyed by id, which keeps item identity stable across refresh and
                // load-more; LazyColumn rejects duplicate keys, so ids must be unique within
                // state.items.
                items(state.items, key = { it.id }) { item ->
                    FeedbackRow(item, unread = item.id in state.unread, onClick = { onOpen(item) })
                }
                // More items are fetched only when this button is tapped; nothing here triggers
                // loading from the scroll position.
                if (state.hasMore) {
                    item {
                        TextButton(
                            onClick = onLoadMore,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(8.dp),
                        ) { Text(stringResource(R.string.all_load_more)) }
                    }
                }
            }
        }
    }
}

/**
 * One list row: short id with status pill, a two-line preview of the text, the creation time, an
 * optional comment count and an unread dot.
 */
@Composable
private fun FeedbackRow(item: MyFeedbackItem, unread: Boolean, onClick: () -> Unit) {
    // Resolved here because stringResource is composable and cannot be called inside the
    // non-composable semantics block below.
    val unreadLabel = stringResource(R.string.feedback_unread)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Weight makes the text column take all remaining width, so the unread dot is always
        // pinned to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(item.shortId, style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.width(8.dp))
                StatusLabel(item.status)
            }
            Text(
                item.text,
                modifier = Modifier.padding(top = 2.dp),
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Top) {
                Text(
                    formatMoment(item.createdAt),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // A null count hides both the spacer and the text; a count of zero is still shown.
                item.commentsCount?.let { count ->
                    Spacer(Modifier.width(12.dp))
                    Text(
                        stringResource(R.string.feedback_comments, count),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        // The dot has no visible text, so its content description is the only way screen readers
        // learn the item is unread.
        if (unread) {
            Box(
                modifier = Modifier
                    .padding(start = 8.dp, top = 6.dp)
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary)
                    .semantics { contentDescription = unreadLabel },
            )
        }
    }
}

/**
 * Fixed header with back button, short id and status, followed by a divider and the
 * caller-supplied body, which fills the remaining height.
 */
@Composable
private fun DetailScaffold(item: MyFeedbackItem, onBack: () -> Unit, content: @Composable () -> Unit) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = stringResource(R.string.nav_back))
            }
            Text(item.shortId, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.width(8.dp))
            StatusLabel(item.status)
        }
        HorizontalDivider()
        content()
    }
}

/**
 * Thread body in a scrolling area above a pinned reply bar; the three reply callbacks receive the
 * current draft, which is then cleared.
 */
@Composable
private fun ThreadContent(
    ready: ThreadUiState.Ready,
    onReply: (String) -> Unit,
    onReplyWithImage: (String, String) -> Unit,
    onReplyWithLogs: (String, String) -> Unit,
    loadBytes: suspend (feedbackId: String, attachmentId: String) -> ByteArray?,
) {
    // Keyed on the item id, so opening a different thread starts with an empty draft, while new
    // Ready states for the same thread keep what was typed.
    var draft by remember(ready.item.id) { mutableStateOf("") }
    // Grouped once per thread value; comments with no matching attachments get an empty list below
    // via orEmpty.
    val attachments = remember(ready.thread) { ready.thread.attachments.groupBy { it.commentId } }
    // These strings are resolved during composition because the button onClick lambdas cannot call
    // stringResource; each is passed as the second argument of the matching reply call.
    val attachImagePrefix = stringResource(R.string.feedback_reply_image_placeholder)
    val attachLogsPrefix = stringResource(R.string.feedback_reply_logs_placeholder)

    Column(modifier = Modifier.fillMaxSize()) {
        // Weight plus verticalScroll lets this area scroll while the reply bar keeps its own
        // height at the bottom. Being a plain Column, it composes every comment at once.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp),
        ) {
            Text(ready.item.text, style = MaterialTheme.typography.bodyMedium)
            Text(
                formatMoment(ready.item.createdAt),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The card appears only when the item carries a special build, with its platforms
            // joined as a comma-separated list.
            ready.item.specialBuild?.let { build ->
                Card {
                    Text(
                        stringResource(
                            R.string.feedback_special_build,
                            build.version,
                            build.platforms.joinToString(", "),
                        ),
                        modifier = Modifier.padding(12.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // The heading is guarded here, while Attachments itself emits nothing for an empty
            // list, so an item without original attachments shows neither.
            if (ready.thread.originalAttachments.isNotEmpty()) {
                Text(
                    stringResource(R.string.feedback_attachments),
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            Attachments(ready.item.id, ready.thread.originalAttachments, loadBytes)

            HorizontalDivider()
            Text(stringResource(R.string.feedback_thread_title), style = MaterialTheme.typography.titleSmall)
            // With no comments, the thread title is followed by this note instead of an empty
            // space.
            if (ready.thread.comments.isEmpty()) {
                Text(
                    stringResource(R.string.feedback_no_comments),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            ready.thread.comments.forEach { comment ->
                CommentBlock(ready.item.id, comment, attachments[comment.id].orEmpty(), loadBytes)
            }
            // The error is shown under the comments while the rest of the thread stays on screen.
            ready.error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }

        HorizontalDivider()
        Column(modifier = Modifier.padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Input is locked while a reply is posting, so the draft cannot change during a
                // post.
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    modifier = Modifier.weight(1f),
                    enabled = !ready.posting,
                    placeholder = { Text(stringResource(R.string.feedback_reply_hint)) },
                )
                // Send is enabled only for non-blank text when nothing is posting. The draft is
                // cleared right after handing it to onReply, without waiting for the post to
                // finish.
                IconButton(
                    onClick = {
                        onReply(draft)
                        draft = ""
                    },
                    enabled = draft.isNotBlank() && !ready.posting,
                ) {
                    Icon(Icons.AutoMirrored.Outlined.Send, contentDescription = stringResource(R.string.feedback_reply))
                }
            }
            Row(
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Unlike send, the attach buttons check only the posting flag, so they can be used
                // with a blank draft; each hands over the draft plus its prefix and then clears
                // the draft.
                OutlinedButton(
                    onClick = {
                        onReplyWithImage(draft, attachImagePrefix)
                        draft = ""
                    },
                    enabled = !ready.posting,
                ) { Text(stringResource(R.string.feedback_attach_image)) }
                OutlinedButton(
                    onClick = {
                        onReplyWithLogs(draft, attachLogsPrefix)
                        draft = ""
                    },
                    enabled = !ready.posting,
                ) { Text(stringResource(R.string.feedback_attach_logs)) }
            }
        }
    }
}

/**
 * One comment: author label and time, body text, then that comment's attachments.
 */
@Composable
private fun CommentBlock(
    feedbackId: String,
    comment: FeedbackComment,
    attachments: List<FeedbackAttachment>,
    loadBytes: suspend (String, String) -> ByteArray?,
) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only SUPPORT is labelled as support; any other author role is shown as the user.
            val role = if (comment.authorRole == FeedbackAuthorRole.SUPPORT) {
                R.string.feedback_author_support
            } else {
                R.string.feedback_author_you
            }
            Text(stringResource(role), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(8.dp))
            Text(
                formatMoment(comment.createdAt),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Text(comment.body, style = MaterialTheme.typography.bodyMedium)
        Attachments(feedbackId, attachments, loadBytes)
    }
}

/**
 * Renders screenshots as a horizontal thumbnail strip and every other attachment as a filename
 * line with an optional size.
 */
@Composable
private fun Attachments(
    feedbackId: String,
    attachments: List<FeedbackAttachment>,
    loadBytes: suspend (String, String) -> ByteArray?,
) {
    if (attachments.isEmpty()) return
    // Partition keeps the original order inside each group; every kind other than SCREENSHOT goes
    // to others.
    val (screenshots, others) = attachments.partition { it.kind == AttachmentKind.SCREENSHOT }
    if (screenshots.isNotEmpty()) {
        LazyRow(
            modifier = Modifier.padding(top = 4.dp),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
        ) {
            items(screenshots, key = { it.id }) { att ->
                AttachmentThumb(feedbackId, att, loadBytes)
            }
        }
    }
    others.forEach { att ->
        val size = att.size?.let { " · ${formatSize(it)}" }.orEmpty()
        Text(
            "${att.filename}$size",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Square thumbnail that shows a spinner until the screenshot bytes are fetched and decoded.
 */
@Composable
private fun AttachmentThumb(
    feedbackId: String,
    attachment: FeedbackAttachment,
    loadBytes: suspend (String, String) -> ByteArray?,
) {
    // The producer restarts whenever the feedback id or attachment id changes and is cancelled
    // when the thumbnail leaves composition; it starts at null, which shows the spinner.
    val bitmap by produceState<Bitmap?>(initialValue = null, feedbackId, attachment.id) {
        val bytes = loadBytes(feedbackId, attachment.id)
        // Null bytes from the loader leave the value null, and so does a failed decode, since
        // decodeByteArray then returns null; in both cases the spinner stays.
        value = bytes?.let { data ->
            withContext(Dispatchers.Default) {
                // A bounds-only pass fills outWidth and outHeight without allocating pixel memory.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(data, 0, data.size, bounds)
                // Downsample by powers of two while the shorter side stays at least THUMBNAIL_PX.
                var sample = 1
                // Example: a 1080×2400 image gives 1080/2 = 540 ≥ 320, so the sample becomes 2,
                // then 1080/4 = 270 < 320 stops, and it decodes at 540×1200. If the bounds pass
                // fails, outWidth is -1 and the sample stays 1.
                while (minOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= THUMBNAIL_PX) sample *= 2
                BitmapFactory.decodeByteArray(data, 0, data.size, BitmapFactory.Options().apply { inSampleSize = sample })
            }
        }
    }
    // The box has a fixed size, and Crop fills the square, trimming the longer side of non-square
    // images.
    Box(
        modifier = Modifier
            .size(THUMBNAIL_SIZE)
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        val loaded = bitmap
        if (loaded != null) {
            Image(
                bitmap = loaded.asImageBitmap(),
                contentDescription = attachment.filename,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        }
    }
}

/**
 * Status pill: a label coloured by the shared status tone over a faint tint of that same tone.
 */
@Composable
internal fun StatusLabel(status: MyFeedbackStatus) {
    val tone = feedbackStatusColor(status, MaterialTheme.statusColors, MaterialTheme.colorScheme.onSurfaceVariant)
    // This when is used as an expression, so it must cover every MyFeedbackStatus; adding a status
    // fails compilation here until a string is mapped.
    val label = stringResource(
        when (status) {
            MyFeedbackStatus.OPEN -> R.string.feedback_status_open
            MyFeedbackStatus.IN_PROGRESS -> R.string.feedback_status_in_progress
            MyFeedbackStatus.FIXED -> R.string.feedback_status_fixed
            MyFeedbackStatus.RESOLVED -> R.string.feedback_status_resolved
            MyFeedbackStatus.REJECTED -> R.string.feedback_status_rejected
        },
    )
    Text(
        text = label,
        modifier = Modifier
            .background(tone.copy(alpha = STATUS_TINT_ALPHA), CircleShape)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        style = MaterialTheme.typography.labelSmall,
        color = tone,
    )
}

/** Resolve a [MyFeedbackStatus] against the theme's status colors, using [muted] for rejected items. */
internal fun feedbackStatusColor(
    status: MyFeedbackStatus,
    colors: StatusColors,
    muted: Color,
): Color = when (status) {
    MyFeedbackStatus.OPEN -> colors.info
    MyFeedbackStatus.IN_PROGRESS -> colors.warning
    // Fixed and resolved items share the success colour, so they differ only by label.
    MyFeedbackStatus.FIXED, MyFeedbackStatus.RESOLVED -> colors.success
    MyFeedbackStatus.REJECTED -> muted
}

/**
 * Takes epoch milliseconds and formats them as a short date and time.
 */
private fun formatMoment(epochMs: Long): String = momentFormat.format(Date(epochMs))

/**
 * One formatter is built on first use with the default locale at that moment; DateFormat is not
 * synchronized, and every caller in this file formats during composition.
 */
private val momentFormat: DateFormat by lazy {
    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
}

/**
 * Uses 1024-based units. KB uses integer division, so 1536 gives "1 KB". MB keeps one decimal, so
 * 1572864 gives "1.5 MB". Format uses the default locale, which may print a comma as the
 * separator. Anything under 1024 prints as bytes, for example "512 B".
 */
private fun formatSize(bytes: Long): String = when {
    bytes >= 1024L * 1024L -> "%.1f MB".format(bytes / 1024.0 / 1024.0)
    bytes >= 1024L -> "%d KB".format(bytes / 1024)
    else -> "$bytes B"
}

/**
 * Previews one pill for every status entry, showing each colour and label together.
 */
@Preview
@Composable
private fun StatusLabelsPreview() {
    ConfiguratorTheme {
        Column {
            MyFeedbackStatus.entries.forEach { StatusLabel(it) }
        }
    }
}

/**
 * Display size of each thumbnail, in density-independent pixels.
 */
private val THUMBNAIL_SIZE = 96.dp
/**
 * Minimum length of the shorter side, in raw bitmap pixels, that downsampling keeps; it does not
 * depend on screen density.
 */
private const val THUMBNAIL_PX = 320
/**
 * Alpha of the pill background, applied to the same tone as the label text.
 */
private const val STATUS_TINT_ALPHA = 0.1f
