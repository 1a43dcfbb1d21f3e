/*
 * Answers whether permissions are granted by handing each check to the permissions checker
 * repository; one overload checks a single permission, the other an array.
 */
package com.velmevo.configurator.domain.usecase.permissions

import com.velmevo.configurator.domain.repository.permissions.PermissionsCheckerRepository

import javax.inject.Inject

/**
 * Holds no state of its own, so each call returns the repository's current answer.
 */
class RequestPermissionUseCase @Inject constructor(
    private val repository: PermissionsCheckerRepository
){
    // Проверяет одно разрешение
    fun execute(permission: String): Boolean = repository.hasPermission(permission)

    // Проверяет несколько разрешений
    fun execute(permissions: Array<String>): Boolean = repository.hasPermissions(permissions)
}
