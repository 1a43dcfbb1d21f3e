/*
 * Suspends the caller until the given Material 3 drawer has animated closed.
 */
package com.velmevo.configurator.presentation

import androidx.compose.material3.DrawerState

suspend fun closeDrawerAction(drawerState: DrawerState) = drawerState.close()
