package com.velmevo.configurator.domain.models

/**
 * Сырые ответы на команды hard и specs для фильтрации.
 */
data class HardAndSpecsRaw(
    val hardVersionResponse: String?, // Ответ на "hard"
    val specsResponse: String? // Ответ на "specs"
)
