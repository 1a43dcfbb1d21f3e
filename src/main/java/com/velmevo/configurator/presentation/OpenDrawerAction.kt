/*
 * Suspends the caller until the given Material 3 drawer has animated open.
 */
package com.velmevo.configurator.presentation

import androidx.compose.material3.DrawerState

suspend fun openDrawerAction(drawerState: DrawerState) = drawerState.open()
