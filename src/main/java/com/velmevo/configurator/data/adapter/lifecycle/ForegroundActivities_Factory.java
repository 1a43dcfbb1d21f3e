/*
 * Builds ForegroundActivities objects around the Application its provider supplies. The provider
 * is stored when the factory is created and is read only inside get(). As a result, each get()
 * call makes a new ForegroundActivities from whatever Application the provider returns at that
 * moment.
 */
package com.velmevo.configurator.data.adapter.lifecycle;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ForegroundActivities_Factory implements Factory<ForegroundActivities> {
  private final Provider<Application> applicationProvider;

  private ForegroundActivities_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ForegroundActivities get() {
    return newInstance(applicationProvider.get());
  }

  public static ForegroundActivities_Factory create(Provider<Application> applicationProvider) {
    return new ForegroundActivities_Factory(applicationProvider);
  }

  /**
   * Static path for callers that already hold the Application; get() also routes through here, so
   * construction stays in one place.
   */
  public static ForegroundActivities newInstance(Application application) {
    return new ForegroundActivities(application);
  }
}
