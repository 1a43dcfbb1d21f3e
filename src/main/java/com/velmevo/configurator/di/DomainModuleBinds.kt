/*
 * Tells Hilt which concrete class to hand out when code in the application-wide component asks for
 * one of the domain interfaces listed here. The abstract @Binds methods are never called. Dagger
 * reads each parameter type as the implementation and each return type as the interface. The
 * implementation must itself be obtainable from the graph, for example through an @Inject
 * constructor. An interface can be bound only once in the component, so a second binding for the
 * same return type fails at build time.
 */
package com.velmevo.configurator.di

import com.velmevo.configurator.data.repositoryImpl.LoggerImpl
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginBridgeRepository
import com.velmevo.configurator.domain.repository.ble.PacketAssemblerRepository
import com.velmevo.configurator.domain.repository.deviceSpecs.DevSpecParamsParserRepository
import com.velmevo.configurator.domain.repository.diagnostic.DiagnosticServiceRepository
import com.velmevo.configurator.domain.repository.parser.DeviceInfoParserRepository
import com.velmevo.configurator.domain.repository.parser.GalileoProtocolParserRepository
import com.velmevo.configurator.domain.repository.parser.GalileoTagParserRepository
import com.velmevo.configurator.domain.repository.statusPage.StatusResponseParserRepository
import com.velmevo.configurator.domain.repository.statusPage.StatusValueParserRepository
import com.velmevo.configurator.domain.repository.transport.protocol.FrameParserRepository
import com.velmevo.configurator.domain.repository.xml.DynamicXmlRepository
import com.velmevo.configurator.domain.repository.xml.StaticStatusXmlRepository
import com.velmevo.configurator.domain.repositoryImpl.DevSpecParamsParserImpl
import com.velmevo.configurator.domain.repositoryImpl.DeviceInfoParserImpl
import com.velmevo.configurator.domain.repositoryImpl.DynamicXmlRepositoryImpl
import com.velmevo.configurator.domain.repositoryImpl.GalileoPacketAssemblerImpl
import com.velmevo.configurator.domain.repositoryImpl.GalileoProtocolParserImpl
import com.velmevo.configurator.domain.repositoryImpl.GalileoTagParserImpl
import com.velmevo.configurator.domain.repositoryImpl.StaticStatusXmlRepositoryImpl
import com.velmevo.configurator.domain.repositoryImpl.StatusResponseParserImpl
import com.velmevo.configurator.domain.repositoryImpl.StatusValueParserImpl
import com.velmevo.configurator.domain.repositoryImpl.adapter.diagnostic.DiagnosticServiceImpl
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.PluginBridgeImpl
import com.velmevo.configurator.domain.repositoryImpl.transport.protocol.FrameParserImpl

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * Binds the domain ports to their implementations. Only the plugin bridge and the diagnostic
 * service are singletons; the parsers and the logger are built anew for each injection site.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class DomainModuleBinds {

    @Binds @Singleton
    abstract fun bindPluginBridgeRepository(impl: PluginBridgeImpl): PluginBridgeRepository

    @Binds @Singleton
    abstract fun bindDiagnosticServiceRepository(impl: DiagnosticServiceImpl): DiagnosticServiceRepository

    /**
     * The logger interface sits in the domain package while its implementation is imported from
     * the data layer, so domain code depends only on LoggerRepository.
     */
    @Binds
    abstract fun bindLoggerRepository(impl: LoggerImpl): LoggerRepository

    @Binds
    abstract fun bindGalileoProtocolParserRepository(impl: GalileoProtocolParserImpl): GalileoProtocolParserRepository

    /**
     * The general assembler interface resolves to the Galileo implementation; swapping the
     * parameter type changes what every injector of PacketAssemblerRepository receives.
     */
    @Binds
    abstract fun bindPacketAssemblerRepository(impl: GalileoPacketAssemblerImpl): PacketAssemblerRepository

    @Binds
    abstract fun bindFrameParserRepository(impl: FrameParserImpl): FrameParserRepository

    @Binds
    abstract fun bindDeviceInfoParserRepository(impl: DeviceInfoParserImpl): DeviceInfoParserRepository

    @Binds
    abstract fun bindDevSpecParamsParserRepository(impl: DevSpecParamsParserImpl): DevSpecParamsParserRepository

    @Binds
    abstract fun bindDynamicXmlRepository(impl: DynamicXmlRepositoryImpl): DynamicXmlRepository

    @Binds
    abstract fun bindStaticStatusXmlRepository(impl: StaticStatusXmlRepositoryImpl): StaticStatusXmlRepository

    @Binds
    abstract fun bindStatusResponseParserRepository(impl: StatusResponseParserImpl): StatusResponseParserRepository

    @Binds
    abstract fun bindStatusValueParserRepository(impl: StatusValueParserImpl): StatusValueParserRepository

    @Binds
    abstract fun bindGalileoTagParserRepository(impl: GalileoTagParserImpl): GalileoTagParserRepository
}
