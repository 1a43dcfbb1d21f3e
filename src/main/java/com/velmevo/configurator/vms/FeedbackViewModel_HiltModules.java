/*
 * Registers FeedbackViewModel with Dagger under one lazy class key. KeyModule maps the key to a
 * constant true marker, and BindsModule maps it to the injected FeedbackViewModel as a ViewModel.
 */
package com.velmevo.configurator.vms;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FeedbackViewModel_HiltModules {
  private FeedbackViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FeedbackViewModel.class)
    public static boolean provide() {
      // The value never varies; consumers rely only on the key being present.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FeedbackViewModel.class)
    public abstract ViewModel binds(FeedbackViewModel vm);
  }
}
