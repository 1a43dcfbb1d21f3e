/*
 * Supplies a BleScanRepository to Dagger, combining a Context, a BleAdvertiseParserRepository and
 * a LoggerRepository from their providers in DataModuleProviders.provideBleScanRepository. The
 * parser is injected like the other inputs, so the scan repository is handed whatever parser
 * object that provider returns.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.data.localRepository.BleAdvertiseParserRepository;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.ble.BleScanRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideBleScanRepositoryFactory implements Factory<BleScanRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<BleAdvertiseParserRepository> parserProvider;

  private final Provider<LoggerRepository> logProvider;

  private DataModuleProviders_ProvideBleScanRepositoryFactory(Provider<Context> contextProvider,
      Provider<BleAdvertiseParserRepository> parserProvider,
      Provider<LoggerRepository> logProvider) {
    this.contextProvider = contextProvider;
    this.parserProvider = parserProvider;
    this.logProvider = logProvider;
  }

  @Override
  public BleScanRepository get() {
    // All three providers are called on each get, in parameter order, and no repository is kept,
    // so repeated calls run the module method again.
    return provideBleScanRepository(contextProvider.get(), parserProvider.get(), logProvider.get());
  }

  public static DataModuleProviders_ProvideBleScanRepositoryFactory create(
      Provider<Context> contextProvider, Provider<BleAdvertiseParserRepository> parserProvider,
      Provider<LoggerRepository> logProvider) {
    return new DataModuleProviders_ProvideBleScanRepositoryFactory(contextProvider, parserProvider, logProvider);
  }

  public static BleScanRepository provideBleScanRepository(Context context,
      BleAdvertiseParserRepository parser, LoggerRepository log) {
    // checkNotNullFromProvides turns a null repository into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideBleScanRepository(context, parser, log));
  }
}
