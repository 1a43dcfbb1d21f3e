/*
 * Declares a suspending call that loads a named asset's contents as one string.
 */
package com.velmevo.configurator.data.localRepository

interface AssetManagerDataSourceRepository {
    suspend fun readAssetAsString(assetFileName: String): String
}
