package com.velmevo.configurator.domain.model.remote

/** Device group on the remote server. Root has `parentId == null`. */
data class RemoteGroup(
    val id: String,
    val parentId: String?,
    val name: String,
    val path: String,
    val devicesCount: Int,
    val hasPermission: Boolean,
) {
    /**
     * Only parentId decides root status; path and name are not checked.
     */
    val isRoot: Boolean get() = parentId == null
}
