/*
 * Suspends until the passed drawer state finishes closing, with the same effect as
 * closeDrawerAction.
 */
package com.velmevo.configurator.presentation

import androidx.compose.material3.DrawerState

suspend fun closeShellDrawerAction(drawerState: DrawerState) = drawerState.close()
