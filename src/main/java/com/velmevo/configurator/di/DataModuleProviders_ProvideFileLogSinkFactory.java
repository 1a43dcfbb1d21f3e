/*
 * Produces the FileLogSink by passing a Context and a CoroutineScope to
 * DataModuleProviders.INSTANCE.provideFileLogSink. The providers are fixed at create(), and each
 * get() resolves both and delegates, caching nothing.
 * DataModuleProviders_ProvideFeedbackDiagnosticsFactory depends on this concrete sink type.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.data.adapter.log.FileLogSink;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class DataModuleProviders_ProvideFileLogSinkFactory implements Factory<FileLogSink> {
  private final Provider<Context> contextProvider;

  /**
   * The coroutine scope is taken from the graph rather than created here, so whichever binding
   * supplies it decides its lifetime.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private DataModuleProviders_ProvideFileLogSinkFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public FileLogSink get() {
    return provideFileLogSink(contextProvider.get(), scopeProvider.get());
  }

  public static DataModuleProviders_ProvideFileLogSinkFactory create(
      Provider<Context> contextProvider, Provider<CoroutineScope> scopeProvider) {
    return new DataModuleProviders_ProvideFileLogSinkFactory(contextProvider, scopeProvider);
  }

  public static FileLogSink provideFileLogSink(Context context, CoroutineScope scope) {
    // A null sink from the module method throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideFileLogSink(context, scope));
  }
}
