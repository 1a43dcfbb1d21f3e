/*
 * Supplies ToolArgsParser from ChatModule without inputs, using one shared factory instance
 * because the factory holds no state.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.chat.ToolArgsParser;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ChatModule_ProvideToolArgsParserFactory implements Factory<ToolArgsParser> {
  @Override
  public ToolArgsParser get() {
    // Calls the module method on every get(); sharing the factory does not by itself share the
    // parser.
    return provideToolArgsParser();
  }

  public static ChatModule_ProvideToolArgsParserFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ToolArgsParser provideToolArgsParser() {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideToolArgsParser());
  }

  private static final class InstanceHolder {
    /**
     * Created on the first create() call; JVM class initialization makes this happen once without
     * locks.
     */
    static final ChatModule_ProvideToolArgsParserFactory INSTANCE = new ChatModule_ProvideToolArgsParserFactory();
  }
}
