/*
 * Creates a HostNotificationsImpl on each get() call, passing it the TimeSource the provider
 * returns at that moment. No instance is cached, so repeated calls give separate objects that may
 * or may not share one clock.
 */
package com.velmevo.configurator.data.adapter.shell;

import com.velmevo.configurator.domain.usecase.auth.TimeSource;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HostNotificationsImpl_Factory implements Factory<HostNotificationsImpl> {
  private final Provider<TimeSource> timeProvider;

  private HostNotificationsImpl_Factory(Provider<TimeSource> timeProvider) {
    this.timeProvider = timeProvider;
  }

  @Override
  public HostNotificationsImpl get() {
    return newInstance(timeProvider.get());
  }

  public static HostNotificationsImpl_Factory create(Provider<TimeSource> timeProvider) {
    return new HostNotificationsImpl_Factory(timeProvider);
  }

  /**
   * Direct constructor route shared with get(), useful when a TimeSource is already available.
   */
  public static HostNotificationsImpl newInstance(TimeSource time) {
    return new HostNotificationsImpl(time);
  }
}
