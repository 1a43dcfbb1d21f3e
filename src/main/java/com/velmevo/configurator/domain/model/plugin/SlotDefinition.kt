package com.velmevo.configurator.domain.model.plugin

/** Определение слота с подписью по умолчанию и локализованными подписями. */
data class SlotDefinition(
    val id: String,
    val icon: String?,
    val order: Int,
    val label: String,
    val labels: Map<String, String>,
) {
    /** Подпись для языка, иначе подпись по умолчанию [label]. */
    fun label(languageCode: String): String = labels[languageCode] ?: label
}
