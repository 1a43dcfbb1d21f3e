/*
 * Holds reusable composable lambdas for the auth screen. Each label renders a localized string
 * resource in a Text. The last lambda renders the auth content in a fixed state with no working
 * actions.
 */
package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.auth.AuthState

/** Shared composable lambdas used by the auth screen. */
object ComposableSingletonsAuthScreenKt {
    internal val passwordHintLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.auth_password_hint))
    }

    internal val usernameHintLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.auth_username_hint))
    }

    /**
     * The RowScope receiver lets this and the next two labels be passed wherever row-scoped
     * content is expected. The scope itself is never used.
     */
    internal val signOutLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.auth_sign_out))
    }

    internal val forgotLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.auth_forgot))
    }

    internal val registerLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.auth_register))
    }

    /**
     * Renders the content as unauthenticated with zero padding, inside a column aligned to the
     * top-start.
     */
    internal val authContentPreview: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Every callback discards its input, including both sign-in arguments, so signing in,
            // recovering a password or signing out here changes nothing.
            AuthContent(
                contentPadding = PaddingValues(0.dp),
                authState = AuthState.Unauthenticated,
                onSignIn = { _, _ -> },
                onForgotPassword = {},
                onSignOut = {},
            )
        }
    }
}
