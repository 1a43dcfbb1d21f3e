/*
 * Supplies VoiceRecorder from an Android Context and a LoggerRepository, resolved from providers
 * when get() runs and passed to ChatModule.provideVoiceRecorder; a null return is rejected with
 * NullPointerException.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.port.chat.VoiceRecorder;
import com.velmevo.configurator.domain.repository.LoggerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChatModule_ProvideVoiceRecorderFactory implements Factory<VoiceRecorder> {
  private final Provider<Context> contextProvider;

  private final Provider<LoggerRepository> logProvider;

  private ChatModule_ProvideVoiceRecorderFactory(Provider<Context> contextProvider,
      Provider<LoggerRepository> logProvider) {
    this.contextProvider = contextProvider;
    this.logProvider = logProvider;
  }

  @Override
  public VoiceRecorder get() {
    // Resolves the context first, then the logger, and calls the module again each time, so no
    // recorder is held here.
    return provideVoiceRecorder(contextProvider.get(), logProvider.get());
  }

  public static ChatModule_ProvideVoiceRecorderFactory create(
      Provider<Context> contextProvider, Provider<LoggerRepository> logProvider) {
    return new ChatModule_ProvideVoiceRecorderFactory(contextProvider, logProvider);
  }

  /**
   * Static path for callers that already have both instances; the same null check applies.
   */
  public static VoiceRecorder provideVoiceRecorder(Context context, LoggerRepository log) {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideVoiceRecorder(context, log));
  }
}
