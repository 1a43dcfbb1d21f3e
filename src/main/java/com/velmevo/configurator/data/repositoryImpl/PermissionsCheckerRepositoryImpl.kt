/*
 * Answers runtime-permission questions for the given Context: whether one or all permissions are
 * granted, and whether the system suggests showing a rationale.
 */
package com.velmevo.configurator.data.repositoryImpl

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.velmevo.configurator.domain.repository.permissions.PermissionsCheckerRepository

class PermissionsCheckerRepositoryImpl(
    private val context: Context
) : PermissionsCheckerRepository {
    override fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED
    }

    override fun hasPermissions(permissions: Array<String>): Boolean {
        // An empty array yields true.
        return permissions.all { hasPermission(it) }
    }

    override fun shouldShowRationale(permission: String): Boolean {
        // The cast throws unless the constructor received an Activity, and only this method needs
        // one.
        return ActivityCompat.shouldShowRequestPermissionRationale(
            context as Activity,
            permission
        )
    }
}
