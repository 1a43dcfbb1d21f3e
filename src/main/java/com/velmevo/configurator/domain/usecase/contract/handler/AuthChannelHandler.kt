/*
 * Exposes authentication to the contract layer as the "auth" channel, where each operation name
 * maps to a handler that ignores its arguments. One handler reads the session state at call time
 * and the other calls the access-token use case. The extension functions turn the state and the
 * user into plain string-keyed maps, using a "status" key to tell the state variants apart.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.model.auth.AuthUser
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken
import javax.inject.Inject

/**
 * Канал "auth": операции `getState` (возвращает текущий снимок [AuthState]) и `getToken`
 * (возвращает токен доступа или `null` при сбое).
 */
class AuthChannelHandler @Inject constructor(
    private val session: AuthSession,
    private val getAccessToken: GetAccessToken,
) : ChannelHandler {
    override val namespace = "auth"

    /**
     * getState reads the state on every call, so it is never stale. getToken turns a failed Result
     * into null, so the failure's cause does not reach the caller.
     */
    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "getState" to ContractOperationHandler { _, _ ->
            session.state.value.toContractShape()
        },
        "getToken" to ContractOperationHandler { _, _ ->
            getAccessToken().getOrNull()
        },
    )
}

/**
 * The when covers every variant; for example, Error with message "x" becomes {status: "error",
 * error: "x"}.
 */
fun AuthState.toContractShape(): Map<String, Any?> = when (this) {
    AuthState.Unauthenticated -> mapOf("status" to "unauthenticated")
    AuthState.Authenticating -> mapOf("status" to "authenticating")
    is AuthState.Authenticated -> mapOf("status" to "authenticated", "user" to user.toContractShape())
    is AuthState.Error -> mapOf("status" to "error", "error" to message)
}

/**
 * Roles are put into the map as they are, without conversion.
 */
fun AuthUser.toContractShape(): Map<String, Any?> = mapOf(
    "sub" to sub,
    "customerUuid" to customerUuid,
    "username" to username,
    "email" to email,
    "name" to name,
    "givenName" to givenName,
    "familyName" to familyName,
    "roles" to roles,
)
