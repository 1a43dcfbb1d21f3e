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
import com.velmevo.configurator.vms.AuthViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.velmevo.configurator.domain.model.auth.NotAuthenticatedException
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken
import java.security.Security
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
        openAccount(activity)

        // A wrong password: the view shows the InvalidCredentialsException text.
        typeAndSignIn(activity, StandIns.USER, "wrong-password")
        val wrong = InvalidCredentialsException().message!!
        AppHarness.waitUntil(30_000) { Semantics.texts(activity).contains(wrong) }

        typeAndSignIn(activity, StandIns.USER, StandIns.PASSWORD)
        val signedIn = activity.getString(R.string.auth_signed_in_as, StandIns.USER)
        AppHarness.waitUntil(30_000) { Semantics.texts(activity).contains(signedIn) }
        assertTrue(Semantics.texts(activity).contains("tester@example.com"))

        Semantics.click(activity, activity.getString(R.string.auth_sign_out))
        AppHarness.waitUntil(30_000) { Semantics.texts(activity).contains(activity.getString(R.string.auth_username_hint)) }
        assertTrue(AppHarness.viewModel<AuthViewModel>(activity).state.value is AuthState.Unauthenticated)
    }

    @Test
    fun sessionIsRestoredAtStartAndKeptAlive() {
        // Robolectric has no AndroidKeyStore; an in-memory one takes its place for KeystoreTokenStorage.
        Security.removeProvider(MemoryKeyStoreProvider.NAME)
        Security.addProvider(MemoryKeyStoreProvider())
        val activity = AppHarness.launch()
        val app = activity.application as App
        val vm = AppHarness.viewModel<AuthViewModel>(activity)
        val session = Graph.field(app.keepSessionAlive, "session") as AuthSession
        // Access tokens that live 200 s: the refresh window (5 min before expiry) is open at once.
        StandIns.server.accessTokenSeconds = 200
        try {
            vm.signIn(StandIns.USER, StandIns.PASSWORD)
            AppHarness.waitUntil { vm.state.value is AuthState.Authenticated }

            // RestoreSession, as App.onCreate runs it, from the stored refresh token alone.
            session.update(AuthState.Unauthenticated, null)
            runBlocking { app.restoreSession() }
            assertTrue(vm.state.value is AuthState.Authenticated)
            val restored = session.tokens()!!.accessToken

            // KeepSessionAlive wakes (30 s at the least) and refreshes the token.
            runTest {
                val loop = launch { app.keepSessionAlive.keepAlive() }
                advanceTimeBy(30_001)
                val end = System.currentTimeMillis() + 10_000
                while (session.tokens()?.accessToken == restored && System.currentTimeMillis() < end) {
                    Thread.sleep(20)
                    runCurrent()
                }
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
        val activity = AppHarness.launch()
        val app = activity.application as App
        val vm = AppHarness.viewModel<AuthViewModel>(activity)
        val getToken = Graph.field(app.keepSessionAlive, "getAccessToken") as GetAccessToken
        StandIns.server.refreshTokenSeconds = 1
        try {
            vm.signIn(StandIns.USER, StandIns.PASSWORD)
            AppHarness.waitUntil { vm.state.value is AuthState.Authenticated }
            val first = runBlocking { getToken() }.getOrThrow()
            // Not due: the same token comes back without a refresh.
            assertEquals(first, runBlocking { getToken() }.getOrThrow())
            Thread.sleep(1_100)
            // The refresh token has expired: the session ends locally.
            assertTrue(runBlocking { getToken(force = true) }.exceptionOrNull() is NotAuthenticatedException)
            assertTrue(vm.state.value is AuthState.Unauthenticated)
        } finally {
            StandIns.server.refreshTokenSeconds = 1800
        }
        // A refresh the server refuses (signed out elsewhere) clears the session too.
        vm.signIn(StandIns.USER, StandIns.PASSWORD)
        AppHarness.waitUntil { vm.state.value is AuthState.Authenticated }
        val provider = Graph.field(getToken, "provider") as com.velmevo.configurator.domain.port.auth.AuthProvider
        val session = Graph.field(getToken, "session") as AuthSession
        runBlocking { provider.logout(session.tokens()!!.refreshToken) }
        assertTrue(runBlocking { getToken(force = true) }.isFailure)
        assertTrue(vm.state.value is AuthState.Unauthenticated)
    }

    private fun openAccount(activity: Activity) {
        AppHarness.openShellView(activity, R.string.shell_account)
        AppHarness.waitUntil(30_000) { Semantics.texts(activity).contains(activity.getString(R.string.auth_username_hint)) }
    }

    private fun typeAndSignIn(activity: Activity, user: String, password: String) {
        Semantics.setText(activity, activity.getString(R.string.auth_username_hint), user)
        Semantics.setText(activity, activity.getString(R.string.auth_password_hint), password)
        AppHarness.settle(200)
        Semantics.click(activity, activity.getString(R.string.auth_sign_in))
        AppHarness.settle(200)
    }
}

/** An in-memory "AndroidKeyStore" JCA provider: AES keys made by its KeyGenerator, kept by alias. */
class MemoryKeyStoreProvider : java.security.Provider(NAME, "1.0", "in-memory AndroidKeyStore") {
    init {
        put("KeyStore.$NAME", MemoryKeyStore::class.java.name)
        put("KeyGenerator.AES", MemoryKeyGenerator::class.java.name)
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        val keys = java.util.concurrent.ConcurrentHashMap<String, javax.crypto.SecretKey>()
    }
}

class MemoryKeyGenerator : javax.crypto.KeyGeneratorSpi() {
    private var alias = ""
    override fun engineInit(random: java.security.SecureRandom?) = Unit
    override fun engineInit(params: java.security.spec.AlgorithmParameterSpec?, random: java.security.SecureRandom?) {
        alias = (params as android.security.keystore.KeyGenParameterSpec).keystoreAlias
    }
    override fun engineInit(keysize: Int, random: java.security.SecureRandom?) = Unit
    override fun engineGenerateKey(): javax.crypto.SecretKey {
        val bytes = ByteArray(32).also { java.security.SecureRandom().nextBytes(it) }
        return javax.crypto.spec.SecretKeySpec(bytes, "AES").also { MemoryKeyStoreProvider.keys[alias] = it }
    }
}

class MemoryKeyStore : java.security.KeyStoreSpi() {
    private val keys get() = MemoryKeyStoreProvider.keys
    override fun engineGetKey(alias: String, password: CharArray?): java.security.Key? = keys[alias]
    override fun engineGetEntry(alias: String, p: java.security.KeyStore.ProtectionParameter?): java.security.KeyStore.Entry? =
        keys[alias]?.let { java.security.KeyStore.SecretKeyEntry(it) }
    override fun engineGetCertificateChain(alias: String?): Array<java.security.cert.Certificate>? = null
    override fun engineGetCertificate(alias: String?): java.security.cert.Certificate? = null
    override fun engineGetCreationDate(alias: String?): java.util.Date? = null
    override fun engineSetKeyEntry(alias: String, key: java.security.Key, password: CharArray?, chain: Array<out java.security.cert.Certificate>?) {
        keys[alias] = key as javax.crypto.SecretKey
    }
    override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out java.security.cert.Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String?, cert: java.security.cert.Certificate?) = throw UnsupportedOperationException()
    override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
    override fun engineAliases(): java.util.Enumeration<String> = java.util.Collections.enumeration(keys.keys.toList())
    override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
    override fun engineSize() = keys.size
    override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
    override fun engineIsCertificateEntry(alias: String?) = false
    override fun engineGetCertificateAlias(cert: java.security.cert.Certificate?): String? = null
    override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) = Unit
    override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) = Unit
    override fun engineLoad(param: java.security.KeyStore.LoadStoreParameter?) = Unit
}
