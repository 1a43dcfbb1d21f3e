/*
 * Registers RemoteDeviceViewModel in two Dagger map multibindings under one lazy class key.
 * BindsModule maps the key to the view model, and KeyModule maps it to the constant true, which
 * lists the key among the bound view models.
 */
package com.velmevo.configurator.vms;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RemoteDeviceViewModel_HiltModules {
  private RemoteDeviceViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RemoteDeviceViewModel.class)
    public abstract ViewModel binds(RemoteDeviceViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RemoteDeviceViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
