/*
 * Data model for one status entry; name and reqs override the SharedElement base members.
 */
package com.velmevo.configurator.domain.models

data class StatusItem(
    override val name: String,
    val id: String,
    val type: String,
    val size: Int,
    val offset: String,
    override val reqs: String,
    val lsb: String?
) : SharedElement()
