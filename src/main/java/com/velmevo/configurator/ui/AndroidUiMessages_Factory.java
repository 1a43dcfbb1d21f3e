/*
 * Creates AndroidUiMessages for Dagger. On each get() it takes a Context from the stored provider
 * and hands it to newInstance, which calls the constructor.
 */
package com.velmevo.configurator.ui;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidUiMessages_Factory implements Factory<AndroidUiMessages> {
  private final Provider<Context> contextProvider;

  private AndroidUiMessages_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidUiMessages get() {
    return newInstance(contextProvider.get());
  }

  public static AndroidUiMessages_Factory create(Provider<Context> contextProvider) {
    return new AndroidUiMessages_Factory(contextProvider);
  }

  /**
   * Because this method is static, a caller that already holds a Context can build the object
   * without any provider.
   */
  public static AndroidUiMessages newInstance(Context context) {
    return new AndroidUiMessages(context);
  }
}
