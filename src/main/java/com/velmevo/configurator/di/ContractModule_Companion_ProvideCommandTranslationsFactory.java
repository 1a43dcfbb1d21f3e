/*
 * Builds CommandTranslations for Dagger from a Context and a LoggerRepository, passing both to the
 * companion's provideCommandTranslations.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.port.plugin.CommandTranslations;
import com.velmevo.configurator.domain.repository.LoggerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ContractModule_Companion_ProvideCommandTranslationsFactory implements Factory<CommandTranslations> {
  private final Provider<Context> contextProvider;

  private final Provider<LoggerRepository> logProvider;

  private ContractModule_Companion_ProvideCommandTranslationsFactory(
      Provider<Context> contextProvider, Provider<LoggerRepository> logProvider) {
    this.contextProvider = contextProvider;
    this.logProvider = logProvider;
  }

  @Override
  public CommandTranslations get() {
    // Both providers are queried each time get runs, context first and then logger, and no result
    // is kept, so every call returns whatever the companion method produces afresh.
    return provideCommandTranslations(contextProvider.get(), logProvider.get());
  }

  public static ContractModule_Companion_ProvideCommandTranslationsFactory create(
      Provider<Context> contextProvider, Provider<LoggerRepository> logProvider) {
    // create only stores the two providers; neither is asked for a value until get.
    return new ContractModule_Companion_ProvideCommandTranslationsFactory(contextProvider, logProvider);
  }

  public static CommandTranslations provideCommandTranslations(Context context,
      LoggerRepository log) {
    // A null result is turned into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(ContractModule.Companion.provideCommandTranslations(context, log));
  }
}
