/*
 * Menu entry settings: an icon string plus an order that defaults to zero.
 */
package com.velmevo.configurator.domain.models.plugin

data class MenuConfig(
    val icon: String,
    val order: Int = 0,
)
