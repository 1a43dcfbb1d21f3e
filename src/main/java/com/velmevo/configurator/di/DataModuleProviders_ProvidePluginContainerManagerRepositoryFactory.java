/*
 * Wires the PluginContainerManagerRepository from eight collaborators: an Android Context, a
 * contract-call dispatcher, a handshake builder, register and unregister dispatcher use cases, a
 * GsonRepository, a container store and a notification sender. create() captures all eight
 * providers and they stay fixed for the factory's life. Each get() resolves every provider once,
 * in declaration order, and passes the values positionally to
 * DataModuleProviders.INSTANCE.providePluginContainerManagerRepository. Because the argument order
 * is the only link between provider and parameter, the field order, the get() call and the static
 * method signature must stay aligned.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.data.localRepository.adapter.plugin.PluginContainerStoreRepository;
import com.velmevo.configurator.domain.port.shell.NotificationSender;
import com.velmevo.configurator.domain.repository.adapter.plugin.pluginContainer.PluginContainerManagerRepository;
import com.velmevo.configurator.domain.repository.gson.GsonRepository;
import com.velmevo.configurator.domain.usecase.adapter.plugin.RegisterPluginDispatcherUseCase;
import com.velmevo.configurator.domain.usecase.adapter.plugin.UnregisterPluginDispatcherUseCase;
import com.velmevo.configurator.domain.usecase.contract.BuildHandshake;
import com.velmevo.configurator.domain.usecase.contract.DispatchContractCall;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvidePluginContainerManagerRepositoryFactory implements Factory<PluginContainerManagerRepository> {
  private final Provider<Context> contextProvider;

  /**
   * Supplies the DispatchContractCall use case; the manager receives it as its second argument.
   */
  private final Provider<DispatchContractCall> dispatchProvider;

  /**
   * Supplies the BuildHandshake use case, passed third.
   */
  private final Provider<BuildHandshake> buildHandshakeProvider;

  /**
   * The register and unregister dispatcher use cases arrive as a separate pair, fourth and fifth,
   * so the manager receives both halves of dispatcher registration.
   */
  private final Provider<RegisterPluginDispatcherUseCase> registerDispatcherProvider;

  private final Provider<UnregisterPluginDispatcherUseCase> unregisterDispatcherProvider;

  /**
   * Typed as GsonRepository, not raw Gson, unlike the feedback and LBS factories.
   */
  private final Provider<GsonRepository> gsonProvider;

  /**
   * The store is a data-layer PluginContainerStoreRepository class rather than a domain interface.
   */
  private final Provider<PluginContainerStoreRepository> storeProvider;

  /**
   * NotificationSender comes from the shell port package and is passed last.
   */
  private final Provider<NotificationSender> notificationsProvider;

  /**
   * Private, so the only way to build this factory is create(), which takes the same eight
   * providers in the same order.
   */
  private DataModuleProviders_ProvidePluginContainerManagerRepositoryFactory(
      Provider<Context> contextProvider, Provider<DispatchContractCall> dispatchProvider,
      Provider<BuildHandshake> buildHandshakeProvider,
      Provider<RegisterPluginDispatcherUseCase> registerDispatcherProvider,
      Provider<UnregisterPluginDispatcherUseCase> unregisterDispatcherProvider,
      Provider<GsonRepository> gsonProvider,
      Provider<PluginContainerStoreRepository> storeProvider,
      Provider<NotificationSender> notificationsProvider) {
    this.contextProvider = contextProvider;
    this.dispatchProvider = dispatchProvider;
    this.buildHandshakeProvider = buildHandshakeProvider;
    this.registerDispatcherProvider = registerDispatcherProvider;
    this.unregisterDispatcherProvider = unregisterDispatcherProvider;
    this.gsonProvider = gsonProvider;
    this.storeProvider = storeProvider;
    this.notificationsProvider = notificationsProvider;
  }

  @Override
  public PluginContainerManagerRepository get() {
    // Java evaluates these eight get() calls left to right, so for example the Context provider
    // always runs before the store provider; none of the results are cached between calls.
    return providePluginContainerManagerRepository(contextProvider.get(), dispatchProvider.get(), buildHandshakeProvider.get(), registerDispatcherProvider.get(), unregisterDispatcherProvider.get(), gsonProvider.get(), storeProvider.get(), notificationsProvider.get());
  }

  public static DataModuleProviders_ProvidePluginContainerManagerRepositoryFactory create(
      Provider<Context> contextProvider, Provider<DispatchContractCall> dispatchProvider,
      Provider<BuildHandshake> buildHandshakeProvider,
      Provider<RegisterPluginDispatcherUseCase> registerDispatcherProvider,
      Provider<UnregisterPluginDispatcherUseCase> unregisterDispatcherProvider,
      Provider<GsonRepository> gsonProvider,
      Provider<PluginContainerStoreRepository> storeProvider,
      Provider<NotificationSender> notificationsProvider) {
    return new DataModuleProviders_ProvidePluginContainerManagerRepositoryFactory(contextProvider, dispatchProvider, buildHandshakeProvider, registerDispatcherProvider, unregisterDispatcherProvider, gsonProvider, storeProvider, notificationsProvider);
  }

  /**
   * Usable directly with already-built objects; its parameter order mirrors the fields, and a
   * mismatch between two same-typed slots would go unnoticed by the compiler only if types
   * coincided, which they do not here.
   */
  public static PluginContainerManagerRepository providePluginContainerManagerRepository(
      Context context, DispatchContractCall dispatch, BuildHandshake buildHandshake,
      RegisterPluginDispatcherUseCase registerDispatcher,
      UnregisterPluginDispatcherUseCase unregisterDispatcher, GsonRepository gson,
      PluginContainerStoreRepository store, NotificationSender notifications) {
    // A null manager from the module method throws a NullPointerException rather than being
    // injected.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.providePluginContainerManagerRepository(context, dispatch, buildHandshake, registerDispatcher, unregisterDispatcher, gson, store, notifications));
  }
}
