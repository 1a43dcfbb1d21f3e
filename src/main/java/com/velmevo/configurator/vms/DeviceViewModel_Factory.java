/*
 * Builds DeviceViewModel for Dagger from two providers, an AppStateRepository and an
 * ObserveStatusValuesUseCase. create wraps the providers, and get resolves both and passes them
 * through newInstance to the view model constructor.
 */
package com.velmevo.configurator.vms;

import com.velmevo.configurator.domain.repository.AppStateRepository;
import com.velmevo.configurator.domain.usecase.statusPage.ObserveStatusValuesUseCase;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeviceViewModel_Factory implements Factory<DeviceViewModel> {
  private final Provider<AppStateRepository> appStateRepositoryProvider;

  private final Provider<ObserveStatusValuesUseCase> observeStatusValuesUseCaseProvider;

  /**
   * Private, so a factory is obtained only through create.
   */
  private DeviceViewModel_Factory(Provider<AppStateRepository> appStateRepositoryProvider,
      Provider<ObserveStatusValuesUseCase> observeStatusValuesUseCaseProvider) {
    this.appStateRepositoryProvider = appStateRepositoryProvider;
    this.observeStatusValuesUseCaseProvider = observeStatusValuesUseCaseProvider;
  }

  @Override
  public DeviceViewModel get() {
    // Resolves the repository before the use case and returns a new DeviceViewModel on every call.
    return newInstance(appStateRepositoryProvider.get(), observeStatusValuesUseCaseProvider.get());
  }

  public static DeviceViewModel_Factory create(
      Provider<AppStateRepository> appStateRepositoryProvider,
      Provider<ObserveStatusValuesUseCase> observeStatusValuesUseCaseProvider) {
    return new DeviceViewModel_Factory(appStateRepositoryProvider, observeStatusValuesUseCaseProvider);
  }

  /**
   * Can be called directly with resolved dependencies, bypassing the providers entirely.
   */
  public static DeviceViewModel newInstance(AppStateRepository appStateRepository,
      ObserveStatusValuesUseCase observeStatusValuesUseCase) {
    return new DeviceViewModel(appStateRepository, observeStatusValuesUseCase);
  }
}
