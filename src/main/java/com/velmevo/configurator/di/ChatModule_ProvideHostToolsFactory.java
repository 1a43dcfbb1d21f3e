/*
 * Assembles the list of HostTool objects from five collaborators: device state, device commands,
 * diagnostics, the command catalog and an AtomicLong turn counter. Each get() resolves all five
 * providers in that order and passes them to ChatModule.provideHostTools, and a null list is
 * rejected. The SendChatMessage factory also takes an AtomicLong turn counter, so whether both
 * receive one counter depends on how the AtomicLong binding is supplied.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.chat.HostTool;
import com.velmevo.configurator.domain.port.commands.CommandCatalog;
import com.velmevo.configurator.domain.port.device.DeviceCommands;
import com.velmevo.configurator.domain.port.device.DeviceState;
import com.velmevo.configurator.domain.port.diagnostic.Diagnostics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class ChatModule_ProvideHostToolsFactory implements Factory<List<HostTool>> {
  private final Provider<DeviceState> deviceStateProvider;

  private final Provider<DeviceCommands> deviceCommandsProvider;

  private final Provider<Diagnostics> diagnosticsProvider;

  private final Provider<CommandCatalog> catalogProvider;

  /**
   * Mutable counter passed through unchanged; this factory never increments or reads it.
   */
  private final Provider<AtomicLong> turnCounterProvider;

  private ChatModule_ProvideHostToolsFactory(Provider<DeviceState> deviceStateProvider,
      Provider<DeviceCommands> deviceCommandsProvider,
      Provider<Diagnostics> diagnosticsProvider, Provider<CommandCatalog> catalogProvider,
      Provider<AtomicLong> turnCounterProvider) {
    this.deviceStateProvider = deviceStateProvider;
    this.deviceCommandsProvider = deviceCommandsProvider;
    this.diagnosticsProvider = diagnosticsProvider;
    this.catalogProvider = catalogProvider;
    this.turnCounterProvider = turnCounterProvider;
  }

  @Override
  public List<HostTool> get() {
    // Nothing is cached, so each call yields whatever list the module method builds from freshly
    // resolved dependencies.
    return provideHostTools(deviceStateProvider.get(), deviceCommandsProvider.get(), diagnosticsProvider.get(), catalogProvider.get(), turnCounterProvider.get());
  }

  public static ChatModule_ProvideHostToolsFactory create(
      Provider<DeviceState> deviceStateProvider,
      Provider<DeviceCommands> deviceCommandsProvider,
      Provider<Diagnostics> diagnosticsProvider, Provider<CommandCatalog> catalogProvider,
      Provider<AtomicLong> turnCounterProvider) {
    return new ChatModule_ProvideHostToolsFactory(deviceStateProvider, deviceCommandsProvider, diagnosticsProvider, catalogProvider, turnCounterProvider);
  }

  public static List<HostTool> provideHostTools(DeviceState deviceState,
      DeviceCommands deviceCommands, Diagnostics diagnostics, CommandCatalog catalog,
      AtomicLong turnCounter) {
    // Throws NullPointerException if the module returns null instead of a list; an empty list
    // passes the check.
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideHostTools(deviceState, deviceCommands, diagnostics, catalog, turnCounter));
  }
}
