/*
 * Dagger Factory that builds the settings EventBridgeRepository from app settings, the app locale
 * repository and the logger. get resolves all three and routes them through the static
 * provideSettingsEventBridge. That method calls DomainModuleProviders.INSTANCE and rejects a null
 * result. Construction goes only through create, because the constructor is private.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository;
import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository;
import com.velmevo.configurator.domain.repository.appSettings.AppSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideSettingsEventBridgeFactory implements Factory<EventBridgeRepository> {
  private final Provider<AppSettingsRepository> settingsProvider;

  private final Provider<AppLocaleRepository> localeProvider;

  private final Provider<LoggerRepository> logProvider;

  private DomainModuleProviders_ProvideSettingsEventBridgeFactory(
      Provider<AppSettingsRepository> settingsProvider,
      Provider<AppLocaleRepository> localeProvider, Provider<LoggerRepository> logProvider) {
    this.settingsProvider = settingsProvider;
    this.localeProvider = localeProvider;
    this.logProvider = logProvider;
  }

  @Override
  public EventBridgeRepository get() {
    // Settings, locale and logger are resolved in that order each time. No result is cached, so
    // two calls give two bridges unless the module method or the inputs reuse instances.
    return provideSettingsEventBridge(settingsProvider.get(), localeProvider.get(), logProvider.get());
  }

  public static DomainModuleProviders_ProvideSettingsEventBridgeFactory create(
      Provider<AppSettingsRepository> settingsProvider,
      Provider<AppLocaleRepository> localeProvider, Provider<LoggerRepository> logProvider) {
    return new DomainModuleProviders_ProvideSettingsEventBridgeFactory(settingsProvider, localeProvider, logProvider);
  }

  public static EventBridgeRepository provideSettingsEventBridge(
      AppSettingsRepository settings, AppLocaleRepository locale, LoggerRepository log) {
    // checkNotNullFromProvides throws NullPointerException on a null module result, so injection
    // sites never receive null for this binding.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideSettingsEventBridge(settings, locale, log));
  }
}
