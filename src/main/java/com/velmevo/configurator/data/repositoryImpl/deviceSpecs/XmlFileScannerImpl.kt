package com.velmevo.configurator.data.repositoryImpl.deviceSpecs

import android.content.Context
import com.velmevo.configurator.domain.repository.xml.XmlFileScannerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class XmlFileScannerImpl(private val context: Context) : XmlFileScannerRepository {

    override suspend fun listSubdirectories(dirPath: String): List<String> =
        withContext(Dispatchers.IO) {
            try {
                // AssetManager.list returns files and folders alike; a missing or unreadable path
                // yields an empty list.
                // An entry whose own listing has children is a folder.
                context.assets.list(dirPath)?.filter { name ->
                    val child = if (dirPath.isEmpty()) name else "${dirPath.trimEnd('/')}/$name"
                    !context.assets.list(child).isNullOrEmpty()
                } ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }

    override suspend fun listFiles(dirPath: String): List<String> =
        withContext(Dispatchers.IO) {
            try {
                context.assets.list(dirPath)?.toList() ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }
}
