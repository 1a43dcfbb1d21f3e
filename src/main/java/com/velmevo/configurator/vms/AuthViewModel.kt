package com.velmevo.configurator.vms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.usecase.auth.SignIn
import com.velmevo.configurator.domain.usecase.auth.SignOut
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Account screen: sign-in by username and password, sign-out. The state shown is the
 * session's own [AuthState]; a failed sign-in lands there as [AuthState.Error].
 */
@HiltViewModel
class AuthViewModel @Inject constructor(
    private val signInUseCase: SignIn,
    private val signOutUseCase: SignOut,
    session: AuthSession,
) : ViewModel() {

    val state: StateFlow<AuthState> = session.state

    /** Ignored while a sign-in is already running. */
    fun signIn(username: String, password: String) {
        if (state.value is AuthState.Authenticating) return
        viewModelScope.launch { signInUseCase(username, password) }
    }

    fun signOut() {
        viewModelScope.launch { signOutUseCase() }
    }
}
