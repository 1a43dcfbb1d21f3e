/*
 * Supplies AndroidFileDialogs objects to Dagger. get() asks the stored provider for a Context and
 * hands it to newInstance, which calls the constructor.
 */
package com.velmevo.configurator.plugin;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidFileDialogs_Factory implements Factory<AndroidFileDialogs> {
  private final Provider<Context> contextProvider;

  private AndroidFileDialogs_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidFileDialogs get() {
    // A new AndroidFileDialogs is built on every call, because the factory keeps no instance of
    // its own.
    return newInstance(contextProvider.get());
  }

  public static AndroidFileDialogs_Factory create(Provider<Context> contextProvider) {
    return new AndroidFileDialogs_Factory(contextProvider);
  }

  public static AndroidFileDialogs newInstance(Context context) {
    return new AndroidFileDialogs(context);
  }
}
