/*
 * Declares checks for one or several permission names and whether to show a rationale.
 */
package com.velmevo.configurator.domain.repository.permissions

interface PermissionsCheckerRepository {
    fun hasPermission(permission: String): Boolean
    fun shouldShowRationale(permission: String): Boolean
    fun hasPermissions(permissions: Array<String>): Boolean
}
