/*
 * Robolectric tests of sending feedback through the app and its StandIns.server. One sends five
 * picked images and the logs from the feedback view. The other makes a send fail, so the feedback
 * is queued with its owner, and then checks that a later flush delivers it. Native graphics mode
 * lets Bitmap really encode the PNGs that pickImage hands to the file dialog. Each test marks its
 * text with a random UUID, so the stored record can be found among earlier entries.
 */
package com.velmevo.configurator.accounts

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.model.feedback.FeedbackCategory
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.port.feedback.FeedbackQueue
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken
import com.velmevo.configurator.domain.usecase.feedback.FlushFeedbackQueue
import com.velmevo.configurator.plugin.AndroidFileDialogs
import com.velmevo.configurator.standin.shared.StandIns
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.testing.Semantics
import com.velmevo.configurator.vms.FeedbackViewModel
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackTest {

    @Test
    fun sendsFeedbackWithFiveImagesAndLogsFromTheFeedbackView() {
        val activity = AppHarness.launch()
        AppHarness.openShellView(activity, R.string.shell_feedback)
        val text = "Idea with images ${UUID.randomUUID()}"
        Semantics.click(activity, activity.getString(R.string.feedback_category_idea))
        Semantics.setText(activity, activity.getString(R.string.feedback_text_hint), text)
        AppHarness.settle(200)
        // Each round opens the picker, answers it with a different image and waits for the
        // attachment to be added.
        repeat(5) { n ->
            Semantics.click(activity, activity.getString(R.string.feedback_attach_image))
            AppHarness.settle(300)
            pickImage(n)
            AppHarness.settle(500)
        }
        Semantics.click(activity, activity.getString(R.string.feedback_send))

        // The wait runs until the entry is stored with at least one log attachment, not merely
        // until the entry exists.
        AppHarness.waitUntil(20_000) {
            StandIns.server.storedFeedback().any { it.text == text && it.attachments.count { a -> a.kind == "log" } > 0 }
        }
        val stored = StandIns.server.storedFeedback().single { it.text == text }
        assertEquals("idea", stored.category)
        // Nobody signed in for this send, so the stored entry has no owner.
        assertEquals(null, stored.ownerSub)
        // All five screenshots reach the server, not just the one sent in the body.
        assertEquals(5, stored.attachments.count { it.kind == "screenshot" })
        // The first image travels in the body; the others follow numbered from 2.
        assertEquals(
            listOf("screenshot-2.jpg", "screenshot-3.jpg", "screenshot-4.jpg", "screenshot-5.jpg"),
            stored.attachments.filter { it.kind == "screenshot" }.drop(1).map { it.filename },
        )
        val log = stored.attachments.first { it.kind == "log" }
        // The log is stored gzip-compressed and still reports a positive uncompressed size.
        assertEquals("application/gzip", log.mime)
        assertTrue((log.uncompressedSize ?: 0) > 0)
    }

    @Test
    fun feedbackThatCannotBeDeliveredIsQueuedAndFlushedLater() {
        val activity = AppHarness.launch()
        val auth = AppHarness.signIn(activity)
        // The owner's sub is recorded before the session ends, so the queued and stored owners can
        // be compared with it.
        val sub = (auth.state.value as AuthState.Authenticated).user.sub

        // The session ends on the server (signed out elsewhere): the send fails, even after a refresh,
        // and the feedback goes to the queue with its owner, not lost.
        val app = activity.application as com.velmevo.configurator.app.App
        val getToken = Graph.field(app.keepSessionAlive, "getAccessToken") as GetAccessToken
        val session = Graph.field(getToken, "session") as AuthSession
        val provider = Graph.field(getToken, "provider") as com.velmevo.configurator.domain.port.auth.AuthProvider
        // getOrThrow makes sure the server-side logout itself succeeded before the send is tried.
        runBlocking { provider.logout(session.tokens()!!.refreshToken) }.getOrThrow()
        val text = "Queued bug ${UUID.randomUUID()}"
        val form = AppHarness.viewModel<FeedbackViewModel>(activity)
        form.setCategory(FeedbackCategory.BUG)
        // Diagnostics are turned off so the send consists only of the text entry.
        form.setIncludeDiagnostics(false)
        form.setText(text)
        form.send()
        val queue = Graph.get<FeedbackQueue>()
        // The send runs in the background, so the test waits until the entry shows up in the
        // queue.
        AppHarness.waitUntil { runBlocking { queue.all() }.any { it.entry.text == text } }
        assertTrue(StandIns.server.storedFeedback().none { it.text == text })
        val queued = runBlocking { queue.all() }.single { it.entry.text == text }
        assertEquals(sub, queued.ownerSub)

        // Not sent while its owner is signed out; sent by the flush (that App starts) once they are back.
        val flush = app.flushFeedbackQueue.get()
        // The failed refresh has ended the session, so its owner is signed out and this flush must
        // not send the entry.
        runBlocking { flush() }
        assertTrue(StandIns.server.storedFeedback().none { it.text == text })
        AppHarness.signIn(activity)
        // At least one item is delivered, not exactly one, since other items may also be waiting
        // in the queue.
        assertTrue(runBlocking { flush() } >= 1)
        val stored = StandIns.server.storedFeedback().single { it.text == text }
        assertEquals(sub, stored.ownerSub)
        // The queued entry's id travels as the idempotency key, so the server can tell a repeated
        // send of the same entry.
        assertEquals(queued.entry.id, stored.idempotencyKey)
        // Once delivered, the entry leaves the queue.
        assertTrue(runBlocking { queue.all() }.none { it.entry.text == text })
    }

    companion object {
        /** Answers the open image picker with a small PNG, as the system picker would. */
        fun pickImage(n: Int) {
            val context = RuntimeEnvironment.getApplication()
            val file = File(context.cacheDir, "pick-$n-${UUID.randomUUID()}.png")
            val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(10 * n, 80, 160)) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            Graph.get<AndroidFileDialogs>().deliver(Uri.fromFile(file))
        }
    }
}
