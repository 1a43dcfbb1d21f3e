/*
 * Builds AppSettingsViewModel instances for Dagger from two use cases, one that reads app settings
 * and one that saves them. create stores the two providers. Each get() asks both providers for a
 * value and passes the two values in that order to newInstance, which calls the constructor.
 * Nothing is cached, so every get() returns a new view model.
 */
package com.velmevo.configurator.vms;

import com.velmevo.configurator.domain.usecase.appSettings.GetAppSettingsUseCase;
import com.velmevo.configurator.domain.usecase.appSettings.SaveAppSettingsUseCase;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppSettingsViewModel_Factory implements Factory<AppSettingsViewModel> {
  private final Provider<GetAppSettingsUseCase> getAppSettingsUseCaseProvider;

  private final Provider<SaveAppSettingsUseCase> saveAppSettingsUseCaseProvider;

  private AppSettingsViewModel_Factory(
      Provider<GetAppSettingsUseCase> getAppSettingsUseCaseProvider,
      Provider<SaveAppSettingsUseCase> saveAppSettingsUseCaseProvider) {
    this.getAppSettingsUseCaseProvider = getAppSettingsUseCaseProvider;
    this.saveAppSettingsUseCaseProvider = saveAppSettingsUseCaseProvider;
  }

  @Override
  public AppSettingsViewModel get() {
    // The argument order must match the constructor, with the getter first and the saver second.
    return newInstance(getAppSettingsUseCaseProvider.get(), saveAppSettingsUseCaseProvider.get());
  }

  public static AppSettingsViewModel_Factory create(
      Provider<GetAppSettingsUseCase> getAppSettingsUseCaseProvider,
      Provider<SaveAppSettingsUseCase> saveAppSettingsUseCaseProvider) {
    return new AppSettingsViewModel_Factory(getAppSettingsUseCaseProvider, saveAppSettingsUseCaseProvider);
  }

  public static AppSettingsViewModel newInstance(GetAppSettingsUseCase getAppSettingsUseCase,
      SaveAppSettingsUseCase saveAppSettingsUseCase) {
    return new AppSettingsViewModel(getAppSettingsUseCase, saveAppSettingsUseCase);
  }
}
