/*
 * Adds AppSettingsViewModel to two Dagger maps keyed by its class. BindsModule maps the class to
 * the view model itself, typed as ViewModel, and KeyModule maps the same class to the value true.
 */
package com.velmevo.configurator.vms;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppSettingsViewModel_HiltModules {
  private AppSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AppSettingsViewModel.class)
    public abstract ViewModel binds(AppSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AppSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
