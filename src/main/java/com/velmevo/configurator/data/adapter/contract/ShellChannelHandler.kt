package com.velmevo.configurator.data.adapter.contract

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.gson.PluginArgs

/**
 * Канал **`shell.*`** контракта — адаптер driven-порта [ChannelHandler] «Интеграция с ОС».
 *
 *  • **`openExternal`** — открыть ссылку во внешнем (системном) приложении: ТОЛЬКО `http`/`https`/
 *    `mailto`/`tel`; иное отклоняется с путём отказа, внешний обработчик не стартует.
 *  • **`showInFolder`** — Android не умеет показать файл в «Проводнике» (как Windows/macOS): возвращается
 *    false.
 */
class ShellChannelHandler(
    private val context: Context,
    private val log: LoggerRepository,
) : ChannelHandler {

    override val namespace = "shell"

    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "openExternal" to ContractOperationHandler { args, ctx ->
            val url = args.getString(0)
            // Ключ проверки — схема перед первым ':' (до possible userinfo/пути).
            val scheme = url.substringBefore(':').lowercase()
            // The scheme is lowercased first, so "HTTPS:" is accepted. A rejected scheme returns
            // false and no activity is started.
            if (scheme !in ALLOWED_SCHEMES) {
                log.w(TAG, "${ctx.pluginId}: отклонена схема '$scheme' в $url")
                return@ContractOperationHandler false
            }
            try {
                // NEW_TASK is needed because context need not be an Activity. Without it, starting
                // an activity from a non-Activity context throws.
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                true
            } catch (e: Exception) {
                log.w(TAG, "не открыт $url: ${e.message}")
                false
            }
        },
        "showInFolder" to ContractOperationHandler { _, _ ->
            // Нет файлового Проводника на Android.
            false
        },
    )

    private companion object {
        const val TAG = "ShellChannelHandler"

        /** Схемы, в которые разрешено уйти во внешнее приложение. Всё прочее отклоняется. */
        val ALLOWED_SCHEMES = setOf("http", "https", "mailto", "tel")
    }
}
