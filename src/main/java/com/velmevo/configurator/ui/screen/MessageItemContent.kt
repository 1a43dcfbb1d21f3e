package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.velmevo.configurator.domain.model.chat.ChatMessage

/** Содержимое элемента списка сообщений: пузырь сообщения по индексу. */
fun messageItemContent(
    items: List<ChatMessage>,
    onCopy: (String) -> Unit,
    onRate: (String, Int, String?) -> Unit,
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    Bubble(items[index], onCopy, onRate)
}
