/*
 * Binds PluginViewRegistry as the single application-wide PluginReadySource, so anyone injecting
 * the ready source gets the registry.
 */
package com.velmevo.configurator.di

import com.velmevo.configurator.plugin.PluginReadySource
import com.velmevo.configurator.plugin.PluginViewRegistry

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class PluginUiModule {

    @Binds
    @Singleton
    abstract fun bindPluginReadySource(impl: PluginViewRegistry): PluginReadySource
}
