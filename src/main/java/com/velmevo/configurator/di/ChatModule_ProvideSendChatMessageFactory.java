/*
 * Wires the SendChatMessage use case from nine dependencies: chat store, model check, system
 * prompt builder, device state, LLM stream, available tools, tool argument parser, circuit breaker
 * and a turn counter. get() resolves each provider in parameter order and passes the instances to
 * ChatModule.provideSendChatMessage, whose result is null-checked. Several inputs are produced by
 * other factories in this package, such as EnsureChatModel, BuildSystemPrompt, LlmStream,
 * ToolArgsParser and the AtomicLong turn counter, which the host tools factory also takes.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.chat.ChatStore;
import com.velmevo.configurator.domain.port.chat.LlmStream;
import com.velmevo.configurator.domain.port.chat.ToolArgsParser;
import com.velmevo.configurator.domain.port.device.DeviceState;
import com.velmevo.configurator.domain.usecase.chat.AvailableTools;
import com.velmevo.configurator.domain.usecase.chat.BuildSystemPrompt;
import com.velmevo.configurator.domain.usecase.chat.ChatCircuitBreaker;
import com.velmevo.configurator.domain.usecase.chat.EnsureChatModel;
import com.velmevo.configurator.domain.usecase.chat.SendChatMessage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.concurrent.atomic.AtomicLong;

public final class ChatModule_ProvideSendChatMessageFactory implements Factory<SendChatMessage> {
  private final Provider<ChatStore> storeProvider;

  private final Provider<EnsureChatModel> ensureModelProvider;

  private final Provider<BuildSystemPrompt> promptProvider;

  private final Provider<DeviceState> deviceStateProvider;

  private final Provider<LlmStream> llmProvider;

  private final Provider<AvailableTools> availableToolsProvider;

  private final Provider<ToolArgsParser> argsParserProvider;

  private final Provider<ChatCircuitBreaker> breakerProvider;

  /**
   * Counter object passed to the use case as is; the host tools factory requests the same type.
   */
  private final Provider<AtomicLong> turnCounterProvider;

  private ChatModule_ProvideSendChatMessageFactory(Provider<ChatStore> storeProvider,
      Provider<EnsureChatModel> ensureModelProvider, Provider<BuildSystemPrompt> promptProvider,
      Provider<DeviceState> deviceStateProvider, Provider<LlmStream> llmProvider,
      Provider<AvailableTools> availableToolsProvider, Provider<ToolArgsParser> argsParserProvider,
      Provider<ChatCircuitBreaker> breakerProvider, Provider<AtomicLong> turnCounterProvider) {
    this.storeProvider = storeProvider;
    this.ensureModelProvider = ensureModelProvider;
    this.promptProvider = promptProvider;
    this.deviceStateProvider = deviceStateProvider;
    this.llmProvider = llmProvider;
    this.availableToolsProvider = availableToolsProvider;
    this.argsParserProvider = argsParserProvider;
    this.breakerProvider = breakerProvider;
    // Only stores providers; none is resolved until get(), so building this factory creates no
    // dependencies.
    this.turnCounterProvider = turnCounterProvider;
  }

  @Override
  public SendChatMessage get() {
    // All nine providers are called on every get(), left to right, so if an earlier one throws,
    // the later ones are not resolved and no use case is built.
    return provideSendChatMessage(storeProvider.get(), ensureModelProvider.get(), promptProvider.get(), deviceStateProvider.get(), llmProvider.get(), availableToolsProvider.get(), argsParserProvider.get(), breakerProvider.get(), turnCounterProvider.get());
  }

  public static ChatModule_ProvideSendChatMessageFactory create(Provider<ChatStore> storeProvider,
      Provider<EnsureChatModel> ensureModelProvider, Provider<BuildSystemPrompt> promptProvider,
      Provider<DeviceState> deviceStateProvider, Provider<LlmStream> llmProvider,
      Provider<AvailableTools> availableToolsProvider, Provider<ToolArgsParser> argsParserProvider,
      Provider<ChatCircuitBreaker> breakerProvider, Provider<AtomicLong> turnCounterProvider) {
    return new ChatModule_ProvideSendChatMessageFactory(storeProvider, ensureModelProvider, promptProvider, deviceStateProvider, llmProvider, availableToolsProvider, argsParserProvider, breakerProvider, turnCounterProvider);
  }

  public static SendChatMessage provideSendChatMessage(ChatStore store,
      EnsureChatModel ensureModel, BuildSystemPrompt prompt, DeviceState deviceState,
      LlmStream llm, AvailableTools availableTools, ToolArgsParser argsParser,
      ChatCircuitBreaker breaker, AtomicLong turnCounter) {
    // A null from the module method becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideSendChatMessage(store, ensureModel, prompt, deviceState, llm, availableTools, argsParser, breaker, turnCounter));
  }
}
