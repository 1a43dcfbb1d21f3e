package com.velmevo.configurator.data.adapter.log

/**
 * Приватность публикуемых логов: в каждой строке стирается то, что не
 * должно утечь из поля. Паттерны безопасны для уже отредактированного ввода —
 * повторная обработка строки ничего не меняет (idempotent). Применяется при
 * сборе логов для загрузки ([FileLogSink.collect]).
 *
 * - Bearer-токены и поля `token/password/secret/authorization` (JSON и key=value)
 *   → [REDACTED];
 * - полный 15-значный IMEI → маска, видны лишь последние 4 цифры; меньшие
 *   последовательности цифр (ревизии, таймстемпы, номера строк) не трогаются.
 */
internal object LogSanitizer {

    private const val REDACTED = "<redacted>"

    private val imei = Regex("""(?<!\d)(\d{11})(\d{4})(?!\d)""")
    /**
     * Group 1 keeps the prefix, so "Bearer xyz" becomes "Bearer <redacted>".
     */
    private val bearer = Regex("""(Bearer\s+)[A-Za-z0-9._-]+""", RegexOption.IGNORE_CASE)
    private val secrets =
        Regex("""(["']?(?:token|password|secret|authorization)["']?\s*[:=]\s*["']?)[^"'\s,}]+""", RegexOption.IGNORE_CASE)

    fun sanitize(line: String): String {
        var s = line
        // For example, "356938035643809" becomes "***3809".
        s = imei.replace(s) { m -> "***" + m.groupValues[2] }
        s = bearer.replace(s) { m -> m.groupValues[1] + REDACTED }
        // Group 1 keeps the key, separator and opening quote, so "password": "abc" becomes
        // "password": "<redacted>".
        s = secrets.replace(s) { m -> m.groupValues[1] + REDACTED }
        return s
    }
}
