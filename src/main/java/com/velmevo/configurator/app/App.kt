/*
 * Application class that starts the app's long-running jobs once the process is created, all on
 * one injected coroutine scope. Session keep-alive and reconnection start immediately; feedback
 * flushing starts only after session restoration returns.
 */
package com.velmevo.configurator.app

import com.velmevo.configurator.data.adapter.lifecycle.ForegroundActivities
import com.velmevo.configurator.domain.usecase.auth.KeepSessionAlive
import com.velmevo.configurator.domain.usecase.auth.RestoreSession
import com.velmevo.configurator.domain.usecase.connection.ReconnectAfterLinkLoss
import com.velmevo.configurator.domain.usecase.feedback.FlushFeedbackQueue

import dagger.Lazy
import dagger.hilt.android.HiltAndroidApp

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@HiltAndroidApp
class App : Hilt_App() {

	@Inject lateinit var scope: CoroutineScope
	@Inject lateinit var keepSessionAlive: KeepSessionAlive
	@Inject lateinit var reconnect: ReconnectAfterLinkLoss
	@Inject lateinit var restoreSession: RestoreSession
	@Inject lateinit var flushFeedbackQueue: Lazy<@JvmSuppressWildcards FlushFeedbackQueue>
	@Inject lateinit var foregroundActivities: ForegroundActivities

	override fun onCreate() {
		// Must run first: the Hilt-generated base class injects the lateinit fields here, and
		// reading them earlier throws UninitializedPropertyAccessException.
		super.onCreate()
		keepSessionAlive.start(scope)
		reconnect.start(scope)
		// Sequential inside one coroutine, so the feedback queue is created and started only after
		// restoreSession returns; if it throws, flushing never starts.
		scope.launch {
			restoreSession()
			flushFeedbackQueue.get().start(scope)
		}
	}
}
