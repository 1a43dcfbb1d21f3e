/*
 * Creates ImageAttachments from an Android Context and a logger by forwarding both to
 * DataModuleProviders.INSTANCE.provideImageAttachments. create() captures the two providers. Each
 * get() resolves them, Context first, and delegates, without keeping the result.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.port.feedback.ImageAttachments;
import com.velmevo.configurator.domain.repository.LoggerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideImageAttachmentsFactory implements Factory<ImageAttachments> {
  private final Provider<Context> contextProvider;

  /**
   * Only the logger is injected alongside the Context; anything else the attachments need must
   * come from inside provideImageAttachments.
   */
  private final Provider<LoggerRepository> logProvider;

  private DataModuleProviders_ProvideImageAttachmentsFactory(Provider<Context> contextProvider,
      Provider<LoggerRepository> logProvider) {
    this.contextProvider = contextProvider;
    this.logProvider = logProvider;
  }

  @Override
  public ImageAttachments get() {
    return provideImageAttachments(contextProvider.get(), logProvider.get());
  }

  public static DataModuleProviders_ProvideImageAttachmentsFactory create(
      Provider<Context> contextProvider, Provider<LoggerRepository> logProvider) {
    return new DataModuleProviders_ProvideImageAttachmentsFactory(contextProvider, logProvider);
  }

  public static ImageAttachments provideImageAttachments(Context context, LoggerRepository log) {
    // A null from the module method raises a NullPointerException instead of injecting null.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideImageAttachments(context, log));
  }
}
