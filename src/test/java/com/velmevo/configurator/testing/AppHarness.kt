package com.velmevo.configurator.testing

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.presentation.MainActivity
import com.velmevo.configurator.standin.shared.StandIns
import com.velmevo.configurator.vms.AuthViewModel
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Starts MainActivity as the system does and lets its main looper, frames and workers run. */
object AppHarness {

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }

    /** Runs the main looper for [ms] of clock time in frame-sized steps, giving workers real time too. */
    fun settle(ms: Long = 500) {
        repeat((ms / 50).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** Polls [condition] while the app runs, up to [timeoutMs] of real time. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            settle(100)
        }
    }

    /**
     * Frames follow the looper's clock: with Robolectric's default (unpaused) choreographer every
     * frame runs at once, so the plugin splash's endless progress animation would never let the
     * main looper go idle.
     */
    fun framesFollowTheClock() = ShadowChoreographer.setPaused(true)

    /** Signs in through the account view model (the server stand-in's user by default) and waits for the session. */
    fun signIn(activity: ComponentActivity, user: String = StandIns.USER, password: String = StandIns.PASSWORD): AuthViewModel =
        viewModel<AuthViewModel>(activity).also { auth ->
            auth.signIn(user, password)
            waitUntil { auth.state.value is AuthState.Authenticated }
        }

    /** Opens the navigation drawer with the top bar's menu button. */
    fun openDrawer(activity: Activity) {
        Semantics.click(activity, activity.getString(R.string.shell_menu))
        settle()
    }

    /** Opens the shell view whose drawer item reads [label]. */
    fun openShellView(activity: Activity, label: Int) {
        openDrawer(activity)
        waitUntil(30_000) { Semantics.texts(activity).contains(activity.getString(label)) }
        settle()
        Semantics.click(activity, activity.getString(label))
        settle()
    }

    /** The view model as the app gets it: from the activity's Hilt factory. */
    inline fun <reified T : ViewModel> viewModel(activity: ComponentActivity): T =
        ViewModelProvider(activity)[T::class.java]

    /** Draws the window into a PNG file (needs @GraphicsMode(NATIVE)). */
    fun screenshot(activity: ComponentActivity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
