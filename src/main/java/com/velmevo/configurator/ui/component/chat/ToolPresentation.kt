package com.velmevo.configurator.ui.component.chat

import androidx.annotation.StringRes

/**
 * Как показать вызов инструмента: [verb] — строковый ресурс действия, [argPreview] — короткий
 * аргумент рядом с ним или null.
 */
data class ToolPresentation(
    @StringRes val verb: Int,
    val argPreview: String?,
)
