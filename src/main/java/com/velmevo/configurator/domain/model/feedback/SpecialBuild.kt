/*
 * Describes a special build: its version, target platforms, optional note and creation time as
 * text.
 */
package com.velmevo.configurator.domain.model.feedback

data class SpecialBuild(
    val version: String,
    val platforms: List<String>,
    val note: String?,
    val createdAt: String
)
