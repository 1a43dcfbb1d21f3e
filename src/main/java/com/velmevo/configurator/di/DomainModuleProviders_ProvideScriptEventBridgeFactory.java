/*
 * Dagger Factory that exposes a ScriptEventBridgeImpl as an EventBridgeRepository. It passes the
 * impl from its single provider through DomainModuleProviders.INSTANCE.provideScriptEventBridge.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository;
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.ScriptEventBridgeImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideScriptEventBridgeFactory implements Factory<EventBridgeRepository> {
  private final Provider<ScriptEventBridgeImpl> implProvider;

  private DomainModuleProviders_ProvideScriptEventBridgeFactory(
      Provider<ScriptEventBridgeImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public EventBridgeRepository get() {
    // The impl provider is the sole input. Whatever it returns on this call goes straight to the
    // module method.
    return provideScriptEventBridge(implProvider.get());
  }

  public static DomainModuleProviders_ProvideScriptEventBridgeFactory create(
      Provider<ScriptEventBridgeImpl> implProvider) {
    return new DomainModuleProviders_ProvideScriptEventBridgeFactory(implProvider);
  }

  public static EventBridgeRepository provideScriptEventBridge(ScriptEventBridgeImpl impl) {
    // A null returned by provideScriptEventBridge is converted into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideScriptEventBridge(impl));
  }
}
