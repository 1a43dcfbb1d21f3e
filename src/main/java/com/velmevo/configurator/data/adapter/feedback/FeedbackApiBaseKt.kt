package com.velmevo.configurator.data.adapter.feedback

import java.net.URI

/**
 * Вывод base-URL фид-бэкового API из endpoint команды загрузки.
 *
 * Контракт: endpoint команды заканчивается на `/feedback` (напр. `https://api.example/feedback`),
 * значит api-base = scheme://host[:port] + path без хвостового `/feedback`.
 *
 * Возвращает null, если endpoint кривой, содержит query/fragment или это не HTTPS (исключение —
 * `http` для `localhost`/`127.0.0.1`).
 */
fun deriveApiBase(endpoint: String): String? {
    val uri = try {
        URI(endpoint)
    } catch (_: Exception) {
        return null
    }
    // Relative or opaque URIs have no host and are rejected.
    val host = uri.host ?: return null
    val isLocal = host == "localhost" || host == "127.0.0.1"
    // Только HTTPS; plain HTTP — лишь для localhost/127.0.0.1.
    if (uri.scheme != "https" && !(uri.scheme == "http" && isLocal)) return null
    if (uri.rawQuery != null || uri.rawFragment != null) return null
    val path = (uri.rawPath ?: "").trimEnd('/')
    if (!path.endsWith(SUFFIX)) return null
    // -1 means no explicit port, so a default port stays out of the result.
    val port = if (uri.port != -1) ":${uri.port}" else ""
    val apiPath = path.removeSuffix(SUFFIX)
    return "${uri.scheme}://$host$port$apiPath"
}

/**
 * Может ли этот endpoint получить Bearer кабинет-сессии: только HTTPS либо хост `localhost`/`127.0.0.1`.
 */
fun allowsBearer(endpoint: String): Boolean {
    val uri = try { URI(endpoint) } catch (_: Exception) { return false }
    // Unlike deriveApiBase, the scheme is not checked for localhost or 127.0.0.1.
    return uri.scheme == "https" || uri.host == "localhost" || uri.host == "127.0.0.1"
}

private const val SUFFIX = "/feedback"
