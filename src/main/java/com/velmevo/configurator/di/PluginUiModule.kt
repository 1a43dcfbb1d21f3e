package com.velmevo.configurator.di

import com.velmevo.configurator.plugin.PluginReadySource
import com.velmevo.configurator.plugin.PluginViewRegistry

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

/**
 * Binds plugin UI types to their implementations.
 */
@Module
abstract class PluginUiModule {

    /**
     * Anyone requesting PluginReadySource receives the PluginViewRegistry binding.
     */
    @Binds
    @Singleton
    abstract fun bindPluginReadySource(impl: PluginViewRegistry): PluginReadySource
}
