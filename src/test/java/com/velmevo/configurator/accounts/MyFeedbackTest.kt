package com.velmevo.configurator.accounts

import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.model.feedback.FeedbackAuthorRole
import com.velmevo.configurator.standin.shared.StandIns
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.vms.FeedbackViewModel
import com.velmevo.configurator.vms.MyFeedbackUiState
import com.velmevo.configurator.vms.MyFeedbackViewModel
import com.velmevo.configurator.vms.ThreadUiState
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyFeedbackTest {

    @Test
    fun listsPagesOpensThreadRepliesAndMarksUnread() {
        // A user of its own, so the list holds only this test's feedback.
        val user = "fb-${UUID.randomUUID().toString().take(8)}"
        // The password is built from the name, so that signIn below can use the same pair.
        StandIns.server.addUser(user, "pw-$user")
        val activity = AppHarness.launch()
        val auth = AppHarness.signIn(activity, user, "pw-$user")
        // The cast assumes signIn left the state Authenticated; sub is what the server stores as
        // ownerSub, and it is used to count this user's items.
        val sub = (auth.state.value as AuthState.Authenticated).user.sub

        val form = AppHarness.viewModel<FeedbackViewModel>(activity)
        form.setIncludeDiagnostics(false)
        // Twenty-one items is one more than the first page holds: the list below expects 20 items
        // with a total of 21, so loadMore must bring in exactly one more.
        repeat(21) { n ->
            form.setText("$user feedback $n")
            form.send()
            // Each send is awaited twice before the next text is set: the server must hold n + 1
            // items from this owner, and the form must leave its sending state.
            AppHarness.waitUntil { StandIns.server.storedFeedback().count { it.ownerSub == sub } == n + 1 }
            AppHarness.waitUntil { !form.state.value.sending }
        }

        val vm = AppHarness.viewModel<MyFeedbackViewModel>(activity)
        vm.refresh()
        // The first page holds 20 of the 21 items, while total already reports the server's full
        // count.
        AppHarness.waitUntil { (vm.state.value as? MyFeedbackUiState.Ready)?.items?.size == 20 }
        assertEquals(21, (vm.state.value as MyFeedbackUiState.Ready).total)
        vm.loadMore()
        AppHarness.waitUntil { (vm.state.value as? MyFeedbackUiState.Ready)?.items?.size == 21 }
        // After the second page all 21 items are loaded, so hasMore is false.
        assertFalse((vm.state.value as MyFeedbackUiState.Ready).hasMore)

        // A support reply makes the ticket unread; opening it marks it seen.
        val target = StandIns.server.storedFeedback().first { it.text == "$user feedback 20" }
        // Item 20 is the last one filed; the support comment on it is the change the unread set
        // should pick up.
        StandIns.server.addSupportComment(target.id, "We are on it")
        vm.refresh()
        AppHarness.waitUntil { (vm.state.value as MyFeedbackUiState.Ready).unread == setOf(target.id) }
        val item = (vm.state.value as MyFeedbackUiState.Ready).items.first { it.id == target.id }
        vm.openThread(item)
        AppHarness.waitUntil { vm.thread.value is ThreadUiState.Ready }
        // The thread holds only the support comment so far, which is why single() passes.
        assertEquals(FeedbackAuthorRole.SUPPORT, (vm.thread.value as ThreadUiState.Ready).thread.comments.single().authorRole)
        // Opening the thread marks the ticket seen, and the list state shows this by emptying
        // unread.
        AppHarness.waitUntil { (vm.state.value as MyFeedbackUiState.Ready).unread.isEmpty() }

        // Replies: text, logs, image; each lands on the server under its comment.
        vm.reply("Thanks from $user")
        // The server records the reply's author role as the plain string user.
        AppHarness.waitUntil { comments(target.id).any { it.body == "Thanks from $user" && it.authorRole == "user" } }
        // The next reply is only started once the thread has stopped posting.
        AppHarness.waitUntil { (vm.thread.value as? ThreadUiState.Ready)?.posting == false }
        vm.replyWithLogs("", "Logs attached")
        AppHarness.waitUntil { attachments(target.id).any { it.kind == "log" && it.commentId != null } }
        // Three comments by now: the support reply, the text reply and the log reply.
        AppHarness.waitUntil { (vm.thread.value as? ThreadUiState.Ready)?.thread?.comments?.size == 3 }
        vm.replyWithImage("", "Image attached")
        // The short settle gives the image picker time to be requested before
        // FeedbackTest.pickImage answers it.
        AppHarness.settle(300)
        FeedbackTest.pickImage(7)
        AppHarness.waitUntil { attachments(target.id).any { it.kind == "screenshot" && it.commentId != null } }
        AppHarness.waitUntil { (vm.thread.value as? ThreadUiState.Ready)?.thread?.attachments?.any { it.commentId != null && it.mime?.startsWith("image/") == true } == true }

        // Opening an attachment gives its bytes as stored.
        val image = attachments(target.id).first { it.kind == "screenshot" }
        // Bytes fetched through the app must equal the stored bytes exactly.
        assertArrayEquals(image.bytes, runBlocking { vm.attachmentBytes(target.id, image.id) })

        // A support comment newer than the seen mark makes it unread again; an older mark stays read.
        Thread.sleep(5)
        // The sleep above puts this comment's time after the seen mark set when the thread was
        // opened, so the ticket turns unread again.
        StandIns.server.addSupportComment(target.id, "Fixed in the next build")
        vm.refresh()
        AppHarness.waitUntil { (vm.state.value as MyFeedbackUiState.Ready).unread == setOf(target.id) }

        // A refused access token: one forced refresh, and the list loads.
        StandIns.server.revokeAccessTokens()
        // With tokens revoked, this refresh needs one forced token refresh; once refreshing is
        // false, the settle lets the final state land before total is checked.
        vm.refresh()
        AppHarness.waitUntil { (vm.state.value as? MyFeedbackUiState.Ready)?.refreshing == false }
        AppHarness.settle(500)
        assertEquals(21, (vm.state.value as MyFeedbackUiState.Ready).total)
    }

    /**
     * Both helpers read the server's stored record directly, bypassing the app.
     */
    private fun comments(id: String) = StandIns.server.storedFeedback().single { it.id == id }.comments
    private fun attachments(id: String) = StandIns.server.storedFeedback().single { it.id == id }.attachments
}
