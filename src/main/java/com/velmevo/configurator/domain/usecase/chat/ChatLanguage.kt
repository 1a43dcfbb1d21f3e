package com.velmevo.configurator.domain.usecase.chat

/** The conversation languages. [code] is the language code; [promptName] is
 *  the explicit English name injected into the system prompt. */
enum class ChatLanguage(val code: String, val promptName: String) {
    EN("en", "English"),
    RU("ru", "Russian (русский)"),
    ES("es", "Spanish (español)"),
    PT("pt", "Portuguese (português)");

    /**
     * Codes match ignoring case, so "RU" gives RU; null matches no entry and yields EN.
     */
    companion object {
        /** Resolves a [code] case-insensitively, falling back to English for
         *  any unknown or null code. */
        fun of(code: String?): ChatLanguage =
            entries.firstOrNull { it.code.equals(code, ignoreCase = true) } ?: EN
    }
}
