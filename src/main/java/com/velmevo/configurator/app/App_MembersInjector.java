/*
 * Fills the injected fields of App from six providers. create stores the providers, and
 * injectMembers pulls one value from each and hands it to a static setter that writes the matching
 * App field. Every field receives a ready instance except the feedback queue flusher, which
 * receives a Lazy wrapper.
 */
package com.velmevo.configurator.app;

import com.velmevo.configurator.data.adapter.lifecycle.ForegroundActivities;
import com.velmevo.configurator.domain.usecase.auth.KeepSessionAlive;
import com.velmevo.configurator.domain.usecase.auth.RestoreSession;
import com.velmevo.configurator.domain.usecase.connection.ReconnectAfterLinkLoss;
import com.velmevo.configurator.domain.usecase.feedback.FlushFeedbackQueue;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<RestoreSession> restoreSessionProvider;

  private final Provider<KeepSessionAlive> keepSessionAliveProvider;

  private final Provider<FlushFeedbackQueue> flushFeedbackQueueProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<ReconnectAfterLinkLoss> reconnectProvider;

  private final Provider<ForegroundActivities> foregroundActivitiesProvider;

  private App_MembersInjector(Provider<RestoreSession> restoreSessionProvider,
      Provider<KeepSessionAlive> keepSessionAliveProvider,
      Provider<FlushFeedbackQueue> flushFeedbackQueueProvider,
      Provider<CoroutineScope> scopeProvider, Provider<ReconnectAfterLinkLoss> reconnectProvider,
      Provider<ForegroundActivities> foregroundActivitiesProvider) {
    this.restoreSessionProvider = restoreSessionProvider;
    this.keepSessionAliveProvider = keepSessionAliveProvider;
    this.flushFeedbackQueueProvider = flushFeedbackQueueProvider;
    this.scopeProvider = scopeProvider;
    this.reconnectProvider = reconnectProvider;
    this.foregroundActivitiesProvider = foregroundActivitiesProvider;
  }

  /**
   * Calls get on each provider at injection time, so App receives whatever instance each binding's
   * scope yields at that moment.
   */
  @Override
  public void injectMembers(App instance) {
    injectRestoreSession(instance, restoreSessionProvider.get());
    injectKeepSessionAlive(instance, keepSessionAliveProvider.get());
    // DoubleCheck.lazy defers building FlushFeedbackQueue until the first Lazy.get call and
    // returns that same instance on later calls to this Lazy.
    injectFlushFeedbackQueue(instance, DoubleCheck.lazy(flushFeedbackQueueProvider));
    injectScope(instance, scopeProvider.get());
    injectReconnect(instance, reconnectProvider.get());
    injectForegroundActivities(instance, foregroundActivitiesProvider.get());
  }

  /**
   * Only way to build an instance, since the constructor is private; the providers are stored, not
   * called, until injectMembers runs.
   */
  public static MembersInjector<App> create(Provider<RestoreSession> restoreSessionProvider,
      Provider<KeepSessionAlive> keepSessionAliveProvider,
      Provider<FlushFeedbackQueue> flushFeedbackQueueProvider,
      Provider<CoroutineScope> scopeProvider, Provider<ReconnectAfterLinkLoss> reconnectProvider,
      Provider<ForegroundActivities> foregroundActivitiesProvider) {
    return new App_MembersInjector(restoreSessionProvider, keepSessionAliveProvider, flushFeedbackQueueProvider, scopeProvider, reconnectProvider, foregroundActivitiesProvider);
  }

  /**
   * These setters write App's fields directly, so those fields must stay non-private and App must
   * stay in this package; making one private breaks this class.
   */
  public static void injectRestoreSession(App instance, RestoreSession restoreSession) {
    instance.restoreSession = restoreSession;
  }

  public static void injectKeepSessionAlive(App instance, KeepSessionAlive keepSessionAlive) {
    instance.keepSessionAlive = keepSessionAlive;
  }

  public static void injectFlushFeedbackQueue(App instance,
      Lazy<FlushFeedbackQueue> flushFeedbackQueue) {
    instance.flushFeedbackQueue = flushFeedbackQueue;
  }

  public static void injectScope(App instance, CoroutineScope scope) {
    instance.scope = scope;
  }

  public static void injectReconnect(App instance, ReconnectAfterLinkLoss reconnect) {
    instance.reconnect = reconnect;
  }

  public static void injectForegroundActivities(App instance,
      ForegroundActivities foregroundActivities) {
    instance.foregroundActivities = foregroundActivities;
  }
}
