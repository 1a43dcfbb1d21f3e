package com.velmevo.configurator.data.repositoryImpl.deviceSpecs

import android.content.Context
import com.velmevo.configurator.data.localRepository.AssetManagerDataSourceRepository
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Реализация источника данных для чтения assets файлов
 * Использует AssetManager для чтения файлов из assets
 */
class AssetManagerDataSourceImpl(private val context: Context) :
    AssetManagerDataSourceRepository {

    /**
     * читает содержимое файла из папки assets.
     * @param assetFileName Имя файла в assets (например "assets.json")
     * @return Содержимое файла как строка
     * @throws FileNotFoundException Если файл не найден или его не удалось прочитать
     */
    override suspend fun readAssetAsString(assetFileName: String): String =
        withContext(Dispatchers.IO) {
            // Every read failure surfaces as FileNotFoundException, so callers handle one
            // exception type.
            try {
                // The stream is closed through the reader's use block.
                val inputStream = context.assets.open(assetFileName)
                BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { reader ->
                    reader.readText()
                }
            } catch (e: FileNotFoundException) {
                // Rethrown unchanged so the original message is kept rather than wrapped.
                throw e
            } catch (e: Exception) {
                // Only the cause's message is carried over; the cause itself is not attached.
                throw FileNotFoundException("Failed to read asset file: $assetFileName. Error: ${e.message}")
            }
        }
}
