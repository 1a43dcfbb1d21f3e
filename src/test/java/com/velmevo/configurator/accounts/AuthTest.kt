/*
 * Robolectric tests of the account flow in the running app. One test drives the account view
 * through a wrong sign-in, a right one and a sign-out. The others work on the session itself:
 * restoring it from storage, keeping it alive by refresh, and ending it when the refresh token
 * expires or the server refuses a refresh. Tests that change the StandIns.server token lifetimes
 * set them back in finally blocks, so later tests get 900 s access and 1800 s refresh tokens.
 */
package com.velmevo.configurator.accounts

import android.app.Activity
import com.velmevo.configurator.R
import com.velmevo.configurator.app.App
import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.model.auth.InvalidCredentialsException
import com.velmevo.configurator.standin.shared.StandIns
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.testing.Semantics
import com.velmevo.configurator.testing.TestKeyStore
import com.velmevo.configurator.vms.AuthViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.velmevo.configurator.domain.model.auth.NotAuthenticatedException
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class AuthTest {

    @Test
    fun signInAndOutOnTheAccountView() {
        val activity = AppHarness.launch()
        // openAccount returns only after the username field is on screen, so the text fields exist
        // before typing starts.
        openAccount(activity)

        // A wrong password: the view shows the InvalidCredentialsException text.
        typeAndSignIn(activity, StandIns.USER, "wrong-password")
        // The expected error text is taken from a new exception rather than written out, so the
        // test follows any change to its message.
        val wrong = InvalidCredentialsException().message!!
        AppHarness.waitUntil(30_000) { Semantics.texts(activity).contains(wrong) }

        typeAndSignIn(activity, StandIns.USER, StandIns.PASSWORD)
        val signedIn = activity.getString(R.string.auth_signed_in_as, StandIns.USER)
        // The greeting is the formatted auth_signed_in_as string for this user, so finding it
        // proves the view switched to the signed-in state.
        AppHarness.waitUntil(30_000) { Semantics.texts(activity).contains(signedIn) }
        // The account's email from the server's user profile must also be shown.
        assertTrue(Semantics.texts(activity).contains("tester@example.com"))

        Semantics.click(activity, activity.getString(R.string.auth_sign_out))
        AppHarness.waitUntil(30_000) { Semantics.texts(activity).contains(activity.getString(R.string.auth_username_hint)) }
        // The view model state is checked as well as the screen, because the username hint alone
        // would also appear on a sign-in error.
        assertTrue(AppHarness.viewModel<AuthViewModel>(activity).state.value is AuthState.Unauthenticated)
    }

    @Test
    fun sessionIsRestoredAtStartAndKeptAlive() {
        // Robolectric has no AndroidKeyStore; an in-memory one takes its place for KeystoreTokenStorage.
        TestKeyStore.install()
        val activity = AppHarness.launch()
        val app = activity.application as App
        // The test takes the AuthSession that keepSessionAlive holds, so changes made here are the
        // ones that loop sees.
        val session = Graph.field(app.keepSessionAlive, "session") as AuthSession
        // Access tokens that live 200 s: the refresh window (5 min before expiry) is open at once.
        StandIns.server.accessTokenSeconds = 200
        try {
            val vm = AppHarness.signIn(activity)

            // RestoreSession, as App.onCreate runs it, from the stored refresh token alone.
            session.update(AuthState.Unauthenticated, null)
            // restoreSession suspends, so runBlocking waits until it has finished before the state
            // is checked.
            runBlocking { app.restoreSession() }
            assertTrue(vm.state.value is AuthState.Authenticated)
            // The restored token is kept so the loop below can detect a refresh by comparing
            // against it.
            val restored = session.tokens()!!.accessToken

            // KeepSessionAlive wakes (30 s at the least) and refreshes the token.
            runTest {
                val loop = launch { app.keepSessionAlive.keepAlive() }
                // Moves virtual time just past the 30 s minimum wake-up, so the loop's first
                // refresh check is due.
                advanceTimeBy(30_001)
                // Polls for up to 10 s of real time, running the due tasks every 20 ms, and stops
                // as soon as the access token changes.
                val end = System.currentTimeMillis() + 10_000
                while (session.tokens()?.accessToken == restored && System.currentTimeMillis() < end) {
                    Thread.sleep(20)
                    runCurrent()
                }
                // runTest waits for its child coroutines, so the loop must be cancelled for the
                // block to end.
                loop.cancel()
            }
            assertNotEquals(restored, session.tokens()?.accessToken)
            assertTrue(vm.state.value is AuthState.Authenticated)
        } finally {
            StandIns.server.accessTokenSeconds = 900
        }
    }

    @Test
    fun expiredRefreshTokenSignsOutAndRefusedRefreshClearsTheSession() {
        // Refresh tokens that live 1 s let the test reach their expiry with a short real sleep.
        val activity = AppHarness.launch()
        val app = activity.application as App
        val vm = AppHarness.viewModel<AuthViewModel>(activity)
        val getToken = Graph.field(app.keepSessionAlive, "getAccessToken") as GetAccessToken
        StandIns.server.refreshTokenSeconds = 1
        try {
            AppHarness.signIn(activity)
            // getToken returns a Result, and getOrThrow fails the test at once if no token is
            // available right after sign-in.
            val first = runBlocking { getToken() }.getOrThrow()
            // Not due: the same token comes back without a refresh.
            assertEquals(first, runBlocking { getToken() }.getOrThrow())
            // 1 100 ms of real time passes the refresh token's 1 s lifetime.
            Thread.sleep(1_100)
            // The refresh token has expired: the session ends locally.
            assertTrue(runBlocking { getToken(force = true) }.exceptionOrNull() is NotAuthenticatedException)
            // The view model shows the same session state, so a local sign-out is visible to the
            // UI.
            assertTrue(vm.state.value is AuthState.Unauthenticated)
        } finally {
            StandIns.server.refreshTokenSeconds = 1800
        }
        // A refresh the server refuses (signed out elsewhere) clears the session too.
        AppHarness.signIn(activity)
        val provider = Graph.field(getToken, "provider") as com.velmevo.configurator.domain.port.auth.AuthProvider
        val session = Graph.field(getToken, "session") as AuthSession
        // Ends the session on the server only; the local session still holds tokens and still
        // counts as signed in until the next refresh.
        runBlocking { provider.logout(session.tokens()!!.refreshToken) }
        // force = true makes getToken refresh, and the server's refusal is what clears the
        // session.
        assertTrue(runBlocking { getToken(force = true) }.isFailure)
        assertTrue(vm.state.value is AuthState.Unauthenticated)
    }

    private fun openAccount(activity: Activity) {
        AppHarness.openShellView(activity, R.string.shell_account)
        AppHarness.waitUntil(30_000) { Semantics.texts(activity).contains(activity.getString(R.string.auth_username_hint)) }
    }

    /**
     * The 200 ms settles let the typed text reach the state before the click, and let the click be
     * handled before the caller starts waiting.
     */
    private fun typeAndSignIn(activity: Activity, user: String, password: String) {
        Semantics.setText(activity, activity.getString(R.string.auth_username_hint), user)
        Semantics.setText(activity, activity.getString(R.string.auth_password_hint), password)
        AppHarness.settle(200)
        Semantics.click(activity, activity.getString(R.string.auth_sign_in))
        AppHarness.settle(200)
    }
}
