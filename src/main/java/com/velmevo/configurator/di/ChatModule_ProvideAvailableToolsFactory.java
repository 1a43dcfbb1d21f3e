/*
 * Turns ChatModule's provideAvailableTools method into an AvailableTools factory. The whole
 * List<HostTool> and a DeviceState are resolved from their providers on each get() call, in that
 * order, and handed to ChatModule.INSTANCE. A null result is refused with a NullPointerException.
 * Repeated get() calls invoke the module method again rather than reusing a result.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.chat.HostTool;
import com.velmevo.configurator.domain.port.device.DeviceState;
import com.velmevo.configurator.domain.usecase.chat.AvailableTools;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.List;

public final class ChatModule_ProvideAvailableToolsFactory implements Factory<AvailableTools> {
  private final Provider<List<HostTool>> toolsProvider;

  private final Provider<DeviceState> deviceStateProvider;

  private ChatModule_ProvideAvailableToolsFactory(Provider<List<HostTool>> toolsProvider,
      Provider<DeviceState> deviceStateProvider) {
    this.toolsProvider = toolsProvider;
    this.deviceStateProvider = deviceStateProvider;
  }

  @Override
  public AvailableTools get() {
    return provideAvailableTools(toolsProvider.get(), deviceStateProvider.get());
  }

  public static ChatModule_ProvideAvailableToolsFactory create(
      Provider<List<HostTool>> toolsProvider, Provider<DeviceState> deviceStateProvider) {
    return new ChatModule_ProvideAvailableToolsFactory(toolsProvider, deviceStateProvider);
  }

  /**
   * The list is passed exactly as the provider resolved it; this method neither filters nor copies
   * it, so any selection by device state happens inside the module method.
   */
  public static AvailableTools provideAvailableTools(List<HostTool> tools,
      DeviceState deviceState) {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideAvailableTools(tools, deviceState));
  }
}
