/*
 * Turns auth-session changes and user actions into one UI state flow by re-running a single load
 * routine that fetches groups, then the devices of one group. refresh, openGroup and search all
 * end in load, which reads the shared fields currentGroupId and currentSearch when it runs.
 * Because load cancels the previous load job, only the latest request writes state, and search
 * adds a cancellable delay job in front of it. A group picked by an earlier load is kept for later
 * refreshes and searches.
 */
package com.velmevo.configurator.vms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.model.remote.RemoteErrorCode
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.port.remote.RemoteApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Live fleet browser. On sign-in it fetches the group tree (to find the
 * user's root group) and the devices of `currentGroupId`. Searches are
 * debounced by [SEARCH_DEBOUNCE_MS].
 *
 * Auth-required responses move the state machine to
 * [RemoteFleetUiState.SignInRequired]; every other error lands in
 * [RemoteFleetUiState.Error].
 */
@HiltViewModel
class RemoteFleetViewModel @Inject constructor(
    private val api: RemoteApi,
    private val session: AuthSession,
) : ViewModel() {

    /**
     * Starts as SignInRequired and stays there until the session emits Authenticated.
     */
    internal val _state = MutableStateFlow<RemoteFleetUiState>(RemoteFleetUiState.SignInRequired)
    val state: StateFlow<RemoteFleetUiState> = _state.asStateFlow()

    /**
     * Null until a group is opened or the first load picks the root group, and reused afterwards.
     */
    private var currentGroupId: String? = null
    private var currentSearch: String = ""
    private var searchJob: Job? = null
    private var loadJob: Job? = null

    init {
        viewModelScope.launch {
            // Runs for the ViewModel's lifetime: each Authenticated emission starts a fresh load,
            // and any other auth state replaces what is shown with SignInRequired.
            session.state.collect { s ->
                when (s) {
                    is AuthState.Authenticated -> load()
                    else -> _state.value = RemoteFleetUiState.SignInRequired
                }
            }
        }
    }

    fun refresh() { load() }

    fun openGroup(groupId: String) {
        currentGroupId = groupId
        load()
    }

    /** Debounced search — cancels any in-flight pending search. */
    fun search(query: String) {
        currentSearch = query
        // Typing "a", "ab" and "abc" less than 400 ms apart leads to a single load with "abc".
        // currentSearch is already updated, so a refresh during the delay uses the new text.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            load()
        }
    }

    private fun load() {
        // Cancelling the earlier job keeps a slow earlier response from overwriting the state of a
        // newer request.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _state.value = RemoteFleetUiState.Loading
            val groupsResp = api.getGroups()
            val groups = groupsResp.value.orEmpty()
            // An explicitly opened group wins over the root group. If getGroups fails but a group
            // was already chosen, devices are still fetched and Ready carries an empty group list.
            val gid = currentGroupId ?: groups.firstOrNull { it.isRoot }?.id
            if (gid == null) {
                // Reached also when groups load fine but none is root, and then the server error
                // or the fixed message is shown.
                _state.value = if (!groupsResp.ok &&
                    groupsResp.code == RemoteErrorCode.AUTH_REQUIRED
                ) RemoteFleetUiState.SignInRequired
                else RemoteFleetUiState.Error(groupsResp.error ?: "Не удалось получить список групп")
                return@launch
            }
            currentGroupId = gid
            // A whitespace-only query such as "  " is sent as null, but Ready still reports the
            // raw text.
            val searching = currentSearch.isNotBlank()
            val resp = api.getDevices(
                groupId = gid,
                search = currentSearch.takeIf { searching },
            )
            if (!resp.ok) {
                _state.value = if (resp.code == RemoteErrorCode.AUTH_REQUIRED)
                    RemoteFleetUiState.SignInRequired
                else RemoteFleetUiState.Error(resp.error.orEmpty())
                return@launch
            }
            val page = resp.value
            // A successful response without a page gives an empty device list with total 0.
            _state.value = RemoteFleetUiState.Ready(
                devices = page?.devices.orEmpty(),
                total = page?.total ?: 0,
                groups = groups,
                groupId = gid,
                search = currentSearch,
            )
        }
    }

    private companion object {
        const val SEARCH_DEBOUNCE_MS = 400L
    }
}
