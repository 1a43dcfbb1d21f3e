/*
 * Supplies BuildSystemPrompt from an Android Context, an AppLocaleRepository and a
 * LoggerRepository, resolved in that order on each get() and passed to
 * ChatModule.provideSystemPrompt. The returned builder is null-checked, and the SendChatMessage
 * factory uses it as its prompt dependency.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository;
import com.velmevo.configurator.domain.usecase.chat.BuildSystemPrompt;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChatModule_ProvideSystemPromptFactory implements Factory<BuildSystemPrompt> {
  private final Provider<Context> contextProvider;

  private final Provider<AppLocaleRepository> localeProvider;

  private final Provider<LoggerRepository> logProvider;

  private ChatModule_ProvideSystemPromptFactory(Provider<Context> contextProvider,
      Provider<AppLocaleRepository> localeProvider, Provider<LoggerRepository> logProvider) {
    this.contextProvider = contextProvider;
    this.localeProvider = localeProvider;
    this.logProvider = logProvider;
  }

  @Override
  public BuildSystemPrompt get() {
    // No instance is kept between calls, so each call resolves the context, locale and logger
    // again.
    return provideSystemPrompt(contextProvider.get(), localeProvider.get(), logProvider.get());
  }

  public static ChatModule_ProvideSystemPromptFactory create(
      Provider<Context> contextProvider, Provider<AppLocaleRepository> localeProvider,
      Provider<LoggerRepository> logProvider) {
    return new ChatModule_ProvideSystemPromptFactory(contextProvider, localeProvider, logProvider);
  }

  /**
   * Static form for callers that already hold the three instances; a null result throws
   * NullPointerException.
   */
  public static BuildSystemPrompt provideSystemPrompt(Context context,
      AppLocaleRepository localeRepository, LoggerRepository log) {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideSystemPrompt(context, localeRepository, log));
  }
}
