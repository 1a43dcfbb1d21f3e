/*
 * Aliases data-layer implementations to the repository and port interfaces that other classes
 * inject, all in the singleton Hilt component. Every method is an abstract @Binds, so Dagger
 * generates the wiring and each implementation's own injectable constructor supplies its
 * dependencies. Most bindings are scoped @Singleton, giving one instance per interface for the
 * app's lifetime; GsonRepository and the two notification ports carry no scope here.
 */
package com.velmevo.configurator.di

import com.velmevo.configurator.data.adapter.plugin.PluginContainerStoreImpl
import com.velmevo.configurator.data.adapter.plugin.PluginViewImpl
import com.velmevo.configurator.data.adapter.shell.HostNotificationsImpl
import com.velmevo.configurator.data.localRepository.BleAdvertiseParserRepository
import com.velmevo.configurator.data.localRepository.adapter.plugin.PluginContainerStoreRepository
import com.velmevo.configurator.data.localRepository.adapter.plugin.PluginViewRepository
import com.velmevo.configurator.data.repositoryImpl.AppStateRepositoryImpl
import com.velmevo.configurator.data.repositoryImpl.appSettings.AppSettingsImpl
import com.velmevo.configurator.data.repositoryImpl.ble.BleAdvertiseParserImpl
import com.velmevo.configurator.data.repositoryImpl.connection.ConnectionManagerImpl
import com.velmevo.configurator.data.repositoryImpl.deviceSpecs.DevSpecNativeDataSourceImpl
import com.velmevo.configurator.data.repositoryImpl.deviceSpecs.XmlParserDataSourceImpl
import com.velmevo.configurator.data.repositoryImpl.gson.GsonRepositoryImpl
import com.velmevo.configurator.domain.port.shell.NotificationJournal
import com.velmevo.configurator.domain.port.shell.NotificationSender
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.appSettings.AppSettingsRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import com.velmevo.configurator.domain.repository.deviceSpecs.DevSpecNativeDataSourceRepository
import com.velmevo.configurator.domain.repository.gson.GsonRepository
import com.velmevo.configurator.domain.repository.xml.XmlParserDataSourceRepository
import com.velmevo.configurator.ui.AndroidUiMessages
import com.velmevo.configurator.ui.UiMessages

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class DataModuleBinds {

    @Binds @Singleton
    abstract fun bindAppSettingsRepository(impl: AppSettingsImpl): AppSettingsRepository

    /**
     * ContractModule's CommandCatalogChannelHandler also takes AppStateRepository, so through this
     * scoped binding that handler sees the same state instance as every other consumer.
     */
    @Binds @Singleton
    abstract fun bindAppStateRepository(impl: AppStateRepositoryImpl): AppStateRepository

    @Binds @Singleton
    abstract fun bindBleAdvertiseParser(impl: BleAdvertiseParserImpl): BleAdvertiseParserRepository

    /**
     * ContractModule passes this ConnectionManagerRepository to RoutedBootloaderChannel, so the
     * singleton scope gives the bootloader router the same connection manager the rest of the app
     * uses.
     */
    @Binds @Singleton
    abstract fun bindConnectionManagerRepository(impl: ConnectionManagerImpl): ConnectionManagerRepository

    @Binds @Singleton
    abstract fun bindDevSpecNativeDataSource(impl: DevSpecNativeDataSourceImpl): DevSpecNativeDataSourceRepository

    /**
     * This binding is unscoped, so each GsonRepository injection gets a fresh GsonRepositoryImpl
     * unless that class declares a scope itself.
     */
    @Binds
    abstract fun bindGsonRepository(impl: GsonRepositoryImpl): GsonRepository

    @Binds @Singleton
    abstract fun bindUiMessages(impl: AndroidUiMessages): UiMessages

    @Binds @Singleton
    abstract fun bindXmlParserDataSourceRepository(impl: XmlParserDataSourceImpl): XmlParserDataSourceRepository

    // Plugin-view persistence.
    @Binds @Singleton
    abstract fun bindPluginViewRepository(impl: PluginViewImpl): PluginViewRepository

    // Plugin container store.
    @Binds @Singleton
    abstract fun bindPluginContainerStoreRepository(impl: PluginContainerStoreImpl): PluginContainerStoreRepository

    // One HostNotificationsImpl serves both shell notification ports.
    @Binds abstract fun bindNotificationSender(impl: HostNotificationsImpl): NotificationSender
    @Binds abstract fun bindNotificationJournal(impl: HostNotificationsImpl): NotificationJournal

}
