/*
 * Enters MyFeedbackViewModel into two Dagger maps under the same lazy class key. KeyModule
 * supplies a constant true marker, and BindsModule supplies the injected MyFeedbackViewModel as a
 * ViewModel value.
 */
package com.velmevo.configurator.vms;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MyFeedbackViewModel_HiltModules {
  private MyFeedbackViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MyFeedbackViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    /**
     * The constructor is private, so only the abstract binds declaration is used.
     */
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MyFeedbackViewModel.class)
    public abstract ViewModel binds(MyFeedbackViewModel vm);
  }
}
