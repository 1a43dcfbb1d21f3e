/*
 * Reports download progress for one cfg type.
 */
package com.velmevo.configurator.domain.model.cfgdata

/** Прогресс полного скачивания cfg. */
data class CfgDataProgress(
    val cfgType: CfgType,
    val phase: CfgDataPhase,
    val bytesDownloaded: Int,
    val totalBytes: Int,
) {
    /**
     * For example, 50 of 200 bytes gives 25, and a zero total gives 0.
     */
    val percent: Int
        get() = if (totalBytes <= 0) 0 else ((bytesDownloaded * 100) / totalBytes).coerceIn(0, 100)
}
