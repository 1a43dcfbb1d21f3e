/*
 * Builds RemoteDeviceViewModel objects for Dagger: create() wraps a provider of the rename use
 * case, and each get() resolves it then and passes it to newInstance(), which calls the view model
 * constructor.
 */
package com.velmevo.configurator.vms;

import com.velmevo.configurator.domain.usecase.remote.RenameRemoteDevice;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class RemoteDeviceViewModel_Factory implements Factory<RemoteDeviceViewModel> {
  private final Provider<RenameRemoteDevice> renameRemoteDeviceProvider;

  private RemoteDeviceViewModel_Factory(
      Provider<RenameRemoteDevice> renameRemoteDeviceProvider) {
    this.renameRemoteDeviceProvider = renameRemoteDeviceProvider;
  }

  @Override
  public RemoteDeviceViewModel get() {
    // The use case is fetched on every call rather than cached in create(), so each get() yields a
    // new view model.
    return newInstance(renameRemoteDeviceProvider.get());
  }

  public static RemoteDeviceViewModel_Factory create(
      Provider<RenameRemoteDevice> renameRemoteDeviceProvider) {
    return new RemoteDeviceViewModel_Factory(renameRemoteDeviceProvider);
  }

  public static RemoteDeviceViewModel newInstance(RenameRemoteDevice renameRemoteDevice) {
    return new RemoteDeviceViewModel(renameRemoteDevice);
  }
}
