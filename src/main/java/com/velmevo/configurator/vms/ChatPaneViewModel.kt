/*
 * Keeps the chat split-pane width fraction in a store and exposes it as a StateFlow, falling back
 * to one third when the store holds no value.
 */
package com.velmevo.configurator.vms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevo.configurator.domain.port.chat.ChatPaneWidth
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel для хранения/восстановления фракции сплит-пейна с чатом. Использует [ChatPaneWidth].
 */
@HiltViewModel
class ChatPaneViewModel @Inject constructor(
    private val store: ChatPaneWidth,
) : ViewModel() {
    /**
     * A null from the store becomes the default. The upstream stays collected for 5 seconds after
     * the last subscriber leaves, so short gaps do not restart it.
     */
    val fraction: StateFlow<Float> = store.fraction()
        .map { it ?: DEFAULT_FRACTION }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = DEFAULT_FRACTION,
        )

    /**
     * The save runs in the background, and fraction shows the new value only once store.fraction()
     * emits it.
     */
    fun save(fraction: Float) {
        viewModelScope.launch { store.save(fraction) }
    }

    private companion object {
        /** Начальная ширина чат-панели - 1/3 доступной ширины. */
        const val DEFAULT_FRACTION: Float = 1f / 3f
    }
}
