/*
 * Exposes ChatModule's provideAudioTranscriber method as an AudioTranscriber factory. On get(), it
 * pulls a ProxyEndpoint, a GetAccessToken and a LoggerRepository from their providers, in that
 * order, and passes them to the shared ChatModule.INSTANCE. It then rejects a null result. Nothing
 * is cached here, so every get() runs the module method again.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.data.adapter.chat.ProxyEndpoint;
import com.velmevo.configurator.domain.port.chat.AudioTranscriber;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChatModule_ProvideAudioTranscriberFactory implements Factory<AudioTranscriber> {
  private final Provider<ProxyEndpoint> endpointProvider;

  private final Provider<GetAccessToken> getAccessTokenProvider;

  private final Provider<LoggerRepository> logProvider;

  private ChatModule_ProvideAudioTranscriberFactory(Provider<ProxyEndpoint> endpointProvider,
      Provider<GetAccessToken> getAccessTokenProvider, Provider<LoggerRepository> logProvider) {
    this.endpointProvider = endpointProvider;
    this.getAccessTokenProvider = getAccessTokenProvider;
    this.logProvider = logProvider;
  }

  @Override
  public AudioTranscriber get() {
    // The arguments are evaluated left to right, so an exception from the endpoint provider stops
    // the call before the token or logger providers are asked.
    return provideAudioTranscriber(endpointProvider.get(), getAccessTokenProvider.get(), logProvider.get());
  }

  public static ChatModule_ProvideAudioTranscriberFactory create(
      Provider<ProxyEndpoint> endpointProvider, Provider<GetAccessToken> getAccessTokenProvider,
      Provider<LoggerRepository> logProvider) {
    return new ChatModule_ProvideAudioTranscriberFactory(endpointProvider, getAccessTokenProvider, logProvider);
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException when the module method returns null. A
   * missing transcriber therefore fails here, at injection, rather than later on first use.
   */
  public static AudioTranscriber provideAudioTranscriber(ProxyEndpoint endpoint,
      GetAccessToken getAccessToken, LoggerRepository log) {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideAudioTranscriber(endpoint, getAccessToken, log));
  }
}
