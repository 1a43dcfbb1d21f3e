/*
 * Registers DeviceViewModel with Dagger under one lazy class key. KeyModule adds a constant true
 * marker to one map, and BindsModule adds the injected DeviceViewModel to a map of ViewModel
 * values.
 */
package com.velmevo.configurator.vms;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DeviceViewModel_HiltModules {
  private DeviceViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DeviceViewModel.class)
    public static boolean provide() {
      // The value is constant, so only the presence of the key carries information.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DeviceViewModel.class)
    public abstract ViewModel binds(DeviceViewModel vm);
  }
}
