package com.velmevo.configurator.chat

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.chat.MessagePart
import com.velmevo.configurator.domain.model.chat.Rating
import com.velmevo.configurator.domain.model.chat.Role
import com.velmevo.configurator.presentation.MainActivity
import com.velmevo.configurator.standin.shared.StandInModel
import com.velmevo.configurator.standin.shared.StandIns
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.testing.Semantics
import com.velmevo.configurator.vms.ChatPaneViewModel
import com.velmevo.configurator.vms.ChatViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.awaitCancellation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The chat's jobs from the program's start, signed in as the app does, against the chat proxy stand-in. */
@RunWith(AppTestRunner::class)
class ChatJobsTest {

    /**
     * A getter rather than a stored value, so each use reads StandIns.server at that moment.
     */
    private val server get() = StandIns.server

    /**
     * Compose's open menus poll their place on every frame, forever; on this host a frame follows at
     * once, so the main looper would never idle. Infinite frame loops are held, as Compose's own test
     * rule does.
     */
    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    @Before
    fun holdInfiniteFrameLoops() {
        // The factory applies to windows whose recomposer is created afterwards, popup menu
        // windows included, so it is set before each test launches the app.
        WindowRecomposerPolicy.setFactory { view -> view.createLifecycleAwareWindowRecomposer(HeldInfiniteLoops) }
    }

    @OptIn(InternalComposeUiApi::class)
    @After
    fun restoreRecomposers() {
        // Puts back the library's default factory, so later test classes get normal recomposers.
        WindowRecomposerPolicy.setFactory(WindowRecomposerFactory.LifecycleAware)
    }

    private object HeldInfiniteLoops : InfiniteAnimationPolicy {
        /**
         * The block never runs: awaitCancellation suspends until the enclosing coroutine is
         * cancelled, so an infinite animation produces no further frames.
         */
        override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
    }

    @Test
    fun opensTheChatSeesTheModelsAndPicksOne() = withModels(StandInModel("standin-chat", vision = true), StandInModel("standin-mini")) {
        val activity = launchSignedIn()
        tap(activity.getString(R.string.shell_chat))
        // EnsureChatModel picks the model that accepts images.
        AppHarness.waitUntil { "standin-chat" in windowTexts() }

        // The menu (its own window) lists the catalog.
        tap("standin-chat")
        // The menu opens in its own window, so only windowTexts, which walks every window, can see
        // standin-mini there.
        AppHarness.waitUntil { "standin-mini" in windowTexts() }
        assertTrue(windowTexts().contains(activity.getString(R.string.chat_model_vision, "standin-chat")))
        tap("standin-mini")
        // After the pick the menu closes: the vision label for standin-chat goes away, and
        // standin-mini stays shown as the current model.
        AppHarness.waitUntil { "standin-mini" in windowTexts() && activity.getString(R.string.chat_model_vision, "standin-chat") !in windowTexts() }

        // The choice is stored: a chat opened afresh starts on it.
        val vm = AppHarness.viewModel<ChatViewModel>(activity)
        AppHarness.waitUntil { vm.state.value.model == "standin-mini" }
        // standin-mini was declared without vision, so the state does not allow image attachments.
        assertFalse(vm.state.value.canAttachImages)
    }

    @Test
    fun sendsAMessageStreamsTheReplyAndRunsANamedTool() {
        val activity = launchSignedIn()
        val vm = chatReady(activity)
        // A 150 ms delay per chunk lets the polling below see partial text; it is set back to 0 in
        // finally.
        server.chatChunkDelayMs = 150
        val partial = mutableListOf<String>()
        try {
            vm.setDraft("one two three four five six seven eight")
            vm.send()
            AppHarness.waitUntil {
                // Each evaluation of the wait condition records the current non-empty streaming
                // text as a side effect of the check.
                vm.state.value.streaming.takeIf { it.isNotEmpty() }?.let(partial::add)
                !vm.state.value.busy && vm.state.value.messages.any { it.role == Role.ASSISTANT }
            }
        } finally {
            server.chatChunkDelayMs = 0
        }
        // The stand-in quotes what it received: the text, then the device facts the app adds to the question.
        val answer = "Received: \"one two three four five six seven eight"
        val reply = vm.state.value.messages.last().text
        assertTrue(reply, reply.startsWith(answer) && reply.contains("## Device: Not connected"))
        // At least one recorded snapshot must be a strict prefix of the final reply, which shows
        // the reply was built up in chunks.
        assertTrue("the reply came in pieces: $partial", partial.any { it.isNotEmpty() && it.length < reply.length && reply.startsWith(it) })

        // The text names an offered tool: the stand-in asks for it, the app runs it and the loop goes on.
        vm.setDraft("Check device_isConnected please")
        vm.send()
        AppHarness.waitUntil { !vm.state.value.busy && vm.state.value.messages.last().text.startsWith("Tool device_isConnected returned") }
        // The turn is every message after the last user message: the assistant's tool call, the
        // tool result and the final answer.
        val turn = vm.state.value.messages.takeLastWhile { it.role != Role.USER }
        assertEquals("device_isConnected", turn.first().toolCalls.single().name)
        // The tool message carries the id of the call it answers, which links the result to the
        // request.
        assertTrue(turn.any { it.role == Role.TOOL && it.toolCallId == turn.first().toolCalls.single().id })
        assertNull(vm.state.value.error)
    }

    @Test
    fun tabsStopAndRetry() {
        val activity = launchSignedIn()
        val vm = chatReady(activity)
        sendAndWait(vm, "first tab")
        val first = vm.state.value.activeSessionId
        // The padded title is stored trimmed, as Trip.
        vm.renameSession(first, "  Trip  ")
        AppHarness.waitUntil { vm.state.value.sessions.any { it.id == first && it.title == "Trip" } }

        vm.newSession()
        val second = vm.state.value.activeSessionId
        // The new session becomes active and is listed after the first, in creation order.
        AppHarness.waitUntil { vm.state.value.sessions.map { it.id } == listOf(first, second) }
        assertTrue(vm.state.value.messages.isEmpty())
        sendAndWait(vm, "second tab")

        vm.switchSession(first)
        // Switching back loads the first tab's history, whose first message is its first prompt.
        AppHarness.waitUntil { vm.state.value.messages.firstOrNull()?.text == "first tab" }

        // Stop a reply while it streams: what came so far is kept, the rest never arrives.
        server.chatChunkDelayMs = 300
        try {
            // Thirty words at 300 ms per chunk give a long stream, so stop lands well before
            // word30 arrives.
            vm.setDraft((1..30).joinToString(" ") { "word$it" })
            vm.send()
            AppHarness.waitUntil { vm.state.value.streaming.isNotEmpty() }
            vm.stop()
            AppHarness.waitUntil { !vm.state.value.busy }
        } finally {
            server.chatChunkDelayMs = 0
        }
        // The one-second settle gives any chunk still in flight time to show up, so the check
        // below would catch text arriving after stop.
        AppHarness.settle(1000)
        val cut = vm.state.value.messages.last()
        assertEquals(Role.ASSISTANT, cut.role)
        assertTrue(cut.text, cut.text.startsWith("Received: \"word1") && !cut.text.contains("word30"))
        // A stopped turn that has partial text is not flagged as interrupted, unlike the failed
        // turn below.
        assertFalse(vm.state.value.interruptedTurn)

        // A turn that fails before any answer stays marked; retry sends it again.
        val models = server.chatModels
        // Every model is marked unavailable so that the next send fails before any answer.
        server.chatModels = models.map { it.copy(available = false) }
        try {
            sendAndWait(vm, "fails first")
            assertNotNull(vm.state.value.error)
            assertTrue(vm.state.value.interruptedTurn)
        } finally {
            server.chatModels = models
        }
        // With the models restored, retryInterrupted sends the failed prompt again, and the flag
        // clears once the reply arrives.
        vm.retryInterrupted()
        AppHarness.waitUntil { !vm.state.value.busy && vm.state.value.messages.last().text.startsWith("Received: \"fails first") }
        assertFalse(vm.state.value.interruptedTurn)

        vm.closeSession(first)
        // Closing the first tab leaves the second as the only session, and it becomes active.
        AppHarness.waitUntil { vm.state.value.activeSessionId == second && vm.state.value.sessions.map { it.id } == listOf(second) }
        AppHarness.waitUntil { vm.state.value.messages.lastOrNull()?.text?.startsWith("Received: \"second tab") == true }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun attachesAFileAndAnImage() {
        val activity = launchSignedIn()
        val vm = chatReady(activity)
        // The chosen default model accepts images, which the image pick below needs.
        assertTrue(vm.state.value.canAttachImages)
        // Registers the provider for this test, so the content URIs handed to the app resolve to
        // the files map.
        Robolectric.setupContentProvider(PickedFiles::class.java, PickedFiles.AUTHORITY)
        PickedFiles.files["notes.txt"] = "text/plain" to "speed limit 90".toByteArray()
        PickedFiles.files["photo.png"] = "image/png" to png()
        // The documents' bytes (a provider's file descriptors need a JDK opening that this host lacks).
        PickedFiles.files.forEach { (name, file) ->
            shadowOf(activity.contentResolver).registerInputStreamSupplier(PickedFiles.uri(name)) { file.second.inputStream() }
        }

        pick(activity, vm, "notes.txt")
        pick(activity, vm, "photo.png")
        // The text file becomes a File part that holds its decoded text.
        assertEquals(MessagePart.File("notes.txt", "speed limit 90"), vm.state.value.attachments[0])
        // The picked PNG arrives as an image part with media type image/jpeg, so the app stores
        // picked images as JPEG.
        assertEquals("image/jpeg", (vm.state.value.attachments[1] as MessagePart.Image).mediaType)

        sendAndWait(vm, "look")
        val reply = vm.state.value.messages.last().text
        assertTrue(reply, reply.startsWith("Received with 1 image(s): \"look"))
        assertTrue(reply, reply.contains("<file name=\"notes.txt\">\nspeed limit 90\n</file>"))
    }

    @Test
    fun recordsVoiceAndTranscribesItIntoTheDraft() {
        val activity = launchSignedIn()
        val vm = chatReady(activity)
        vm.setDraft("Hello")
        vm.startRecording()
        AppHarness.waitUntil { vm.state.value.recording }
        // Robolectric's MediaRecorder writes no audio: the microphone's file is written here.
        File(activity.cacheDir, "voice.m4a").writeBytes(wav(seconds = 1))
        vm.stopRecording()
        AppHarness.waitUntil { !vm.state.value.transcribing }
        assertNull(vm.state.value.error)
        // The transcript is appended to the existing draft after a space, and nothing is sent. The
        // 32044 bytes are the 44-byte header plus 16000 × 2 × 1 data bytes from wav(seconds = 1).
        assertEquals("Hello audio of 32044 bytes (audio/mp4), 1.00 s, language ru", vm.state.value.draft)
        assertTrue(vm.state.value.messages.isEmpty())
    }

    @Test
    fun ratesAReply() {
        val activity = launchSignedIn()
        val vm = chatReady(activity)
        sendAndWait(vm, "rate me")
        val answer = vm.state.value.messages.last()
        // The provider request id is what ties the app's answer to the rating stored on the
        // server.
        val requestId = answer.providerRequestId
        assertNotNull(requestId)
        vm.rate(answer.id, Rating.BAD, "too short")
        AppHarness.waitUntil { vm.state.value.messages.last().rating == Rating.BAD }
        val rating = server.chatRatings().single { it.requestId == requestId }
        // The server stores the rating as the lower-case string bad, together with the note.
        assertEquals("bad" to "too short", rating.rating to rating.note)
    }

    @Test
    @Config(qualifiers = "w1000dp-h800dp")
    fun chatPaneBesideTheContentKeepsItsWidth() {
        val activity = launchSignedIn()
        Semantics.click(activity, activity.getString(R.string.shell_chat))
        // The pane (resize handle and chat) docks beside the main column, whose top bar stays.
        AppHarness.waitUntil { activity.getString(R.string.chat_pane_resize) in Semantics.texts(activity) }
        val texts = Semantics.texts(activity)
        assertTrue(texts.contains(activity.getString(R.string.shell_chat_active)) && texts.contains(activity.getString(R.string.chat_send)))

        val pane = AppHarness.viewModel<ChatPaneViewModel>(activity)
        // The pane starts at one third of the width; a small tolerance is used because 1/3 has no
        // exact float value.
        AppHarness.waitUntil { kotlin.math.abs(pane.fraction.value - 1f / 3f) < 1e-4f }
        pane.save(0.5f)
        AppHarness.waitUntil { pane.fraction.value == 0.5f }

        // A new start keeps the width.
        val again = AppHarness.launch()
        Semantics.click(again, again.getString(R.string.shell_chat))
        AppHarness.waitUntil { activity.getString(R.string.chat_pane_resize) in Semantics.texts(again) }
        val kept = AppHarness.viewModel<ChatPaneViewModel>(again)
        AppHarness.waitUntil { kept.fraction.value == 0.5f }
    }

    // ── helpers ──

    private fun launchSignedIn(): MainActivity {
        val activity = AppHarness.launch()
        AppHarness.signIn(activity)
        return activity
    }

    /**
     * Returns only once the state names a model, so tests do not send before the chat has one.
     */
    private fun chatReady(activity: MainActivity): ChatViewModel =
        AppHarness.viewModel<ChatViewModel>(activity).also { vm -> AppHarness.waitUntil { vm.state.value.model != null } }

    private fun sendAndWait(vm: ChatViewModel, text: String) {
        vm.setDraft(text)
        vm.send()
        // Because && binds tighter than ||, an error ends this first wait even while busy.
        // Otherwise it waits for a last message that is not the user's own. The second wait then
        // lets busy clear in either case.
        AppHarness.waitUntil { !vm.state.value.busy && vm.state.value.messages.lastOrNull()?.role != Role.USER || vm.state.value.error != null }
        AppHarness.waitUntil { !vm.state.value.busy }
    }

    private fun withModels(vararg models: StandInModel, body: () -> Unit) {
        val before = server.chatModels
        server.chatModels = models.toList()
        // The earlier catalog is restored even if the body fails, so later tests see the server's
        // usual models.
        try { body() } finally { server.chatModels = before }
    }

    private fun pick(activity: Activity, vm: ChatViewModel, name: String) {
        // The count before the pick, so the wait below can tell when exactly one more attachment
        // has arrived.
        val count = vm.state.value.attachments.size
        vm.attachFile()
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Other requests of the start (permissions) come first.
        AppHarness.waitUntil {
            // nextStartedActivityForResult takes one request per call and returns null when none
            // are left, ending the sequence; the queue is drained until the open-document request
            // appears.
            generateSequence { shadowOf(activity).nextStartedActivityForResult }
                .firstOrNull { it.intent.action == Intent.ACTION_OPEN_DOCUMENT }?.let { request = it }
            request != null
        }
        // The picker's answer is fed back as RESULT_OK, with the provider URI for the named file
        // as its data.
        shadowOf(activity).receiveResult(request!!.intent, Activity.RESULT_OK, Intent().setData(PickedFiles.uri(name)))
        // The wait ends on either outcome, and the assertion below then rejects an error.
        AppHarness.waitUntil { vm.state.value.attachments.size == count + 1 || vm.state.value.error != null }
        assertNull(vm.state.value.error)
    }

    /** Every window's views: the activity's and the popups' (menus open in windows of their own). */
    private fun windowViews(): List<View> {
        // WindowManagerGlobal is a hidden platform class reached by reflection; its mViews list
        // holds the root view of every added window, popups included.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        return views.filterIsInstance<View>()
    }

    private fun windowNodes(): List<SemanticsNode> {
        val found = mutableListOf<SemanticsNode>()
        fun walkNode(node: SemanticsNode) {
            found += node
            node.children.forEach(::walkNode)
        }
        fun walkView(view: View) {
            // A ViewRootForTest is a Compose root; walking its unmerged semantics tree keeps the
            // texts of merged children as separate nodes.
            if (view is ViewRootForTest) walkNode(view.semanticsOwner.unmergedRootSemanticsNode)
            if (view is ViewGroup) for (i in 0 until view.childCount) walkView(view.getChildAt(i))
        }
        windowViews().forEach(::walkView)
        return found
    }

    /**
     * Both visible text and content descriptions count, so elements labelled only by a description
     * can be found as well.
     */
    private fun SemanticsNode.ownTexts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun windowTexts(): List<String> = windowNodes().flatMap { it.ownTexts() }

    /** Clicks the clickable node that shows [text], in any window, and lets the app run. */
    private fun tap(text: String) {
        fun SemanticsNode.subtree(): List<String> = ownTexts() + children.flatMap { it.subtree() }
        // A clickable node often holds its label in a child, so each clickable node's whole
        // subtree is searched; first takes the earliest in window and tree order.
        val node = windowNodes().first { it.config.getOrNull(SemanticsActions.OnClick) != null && text in it.subtree() }
        // The action may be null, in which case the tap does nothing and only the settle runs.
        node.config[SemanticsActions.OnClick].action?.invoke()
        AppHarness.settle()
    }

    private fun png(): ByteArray {
        // A small solid red 40 × 30 image, encoded as PNG at quality 100.
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** A silent 16 kHz 16-bit mono PCM WAV file. */
    private fun wav(seconds: Int): ByteArray {
        // At 16000 samples per second and 2 bytes per sample, one second is 32000 bytes, left as
        // zeros (silence) by allocate.
        val data = 16_000 * 2 * seconds
        // The 44-byte header: the RIFF size is 36 plus the data size, followed by a fmt chunk of
        // 16 bytes with PCM format 1, one channel, 16000 Hz, a byte rate of 32000, a block align
        // of 2 and 16 bits per sample.
        return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(16_000); putInt(32_000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data)
        }.array()
    }

    /** The document provider the picker hands files from: their types and names. */
    class PickedFiles : ContentProvider() {
        companion object {
            const val AUTHORITY = "com.velmevo.configurator.test.picked"
            /**
             * Keyed by the URI's last path segment, each entry holds a MIME type and the bytes. It
             * lives in the companion so the test and the provider instance created by Robolectric
             * share it.
             */
            val files = mutableMapOf<String, Pair<String, ByteArray>>()
            fun uri(name: String): Uri = Uri.parse("content://$AUTHORITY/$name")
        }

        override fun onCreate() = true
        /**
         * Unknown names give a null type.
         */
        override fun getType(uri: Uri): String? = files[uri.lastPathSegment]?.first
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                // One row of display name and byte size for a known name; for an unknown name the
                // cursor has no rows.
                files[uri.lastPathSegment]?.let { addRow(arrayOf<Any>(uri.lastPathSegment!!, it.second.size)) }
            }
        /**
         * The provider is read-only: insert, delete and update change nothing.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }
}
