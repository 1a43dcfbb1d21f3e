package com.velmevo.configurator.domain.usecase.chat

/**
 * Composes the **static** system prompt — base + mobile overlay + language rule.
 *
 * The **dynamic** device suffix is not part of this prompt: it is resolved
 * per call by [BuildDeviceSuffix].
 */
class BuildSystemPrompt(
    private val basePrompt: () -> String,
    private val language: () -> ChatLanguage,
) {

    /**
     * Order is base, overlay, then language rule, separated by blank lines, with one trailing
     * newline.
     */
    operator fun invoke(): String = buildString {
        // basePrompt and language are read on every call, so changes apply to the next prompt
        // built.
        append(withoutAskUserSection(basePrompt().trim()))
        append("\n\n")
        // Trimming keeps the overlay's own blank lines from stacking with the separators.
        append(MOBILE_OVERLAY.trim())
        append("\n\n")
        append(languageRule(language()).trim())
        append("\n")
    }

    /**
     * Strips the `<asking-the-user>` section from the base prompt; the mobile
     * overlay tells the model to ask in plain text instead. If either tag is
     * missing, the prompt is returned unchanged.
     */
    private fun withoutAskUserSection(prompt: String): String {
        // Only the first section is removed; later copies stay.
        val open = prompt.indexOf(ASK_USER_OPEN)
        if (open < 0) return prompt
        // The close tag is searched from the open tag onward. If there is no close after it, the
        // prompt is left unchanged.
        val close = prompt.indexOf(ASK_USER_CLOSE, open).takeIf { it >= 0 } ?: return prompt
        // For example, "A\n<asking-the-user>x</asking-the-user>\nB" becomes "A\nB".
        return (prompt.substring(0, open).trimEnd() + "\n" +
            prompt.substring(close + ASK_USER_CLOSE.length).trimStart()).trim()
    }

    companion object {
        /**
         * Matching is exact and case-sensitive against the base prompt text.
         */
        const val ASK_USER_OPEN = "<asking-the-user>"
        const val ASK_USER_CLOSE = "</asking-the-user>"

        /**
         * Appended after the base prompt. Tells the model it is on a phone, what
         * it cannot do here, and that a device write is confirmed by a message.
         */
        val MOBILE_OVERLAY = """
<mobile>
You are running inside the ANDROID app, not the desktop Configurator. Adjust accordingly.
- There is NO tool for asking the user anything. When you need a decision only they can make, ASK IN PLAIN TEXT and end your turn. Do not guess, and do not invent a tool for it.
- There is no script editor, no firmware upload and no configuration editor available to you. Do not offer to do those — name the app section the user should open instead.
- Your tools are limited to: reading device status, live diagnostics, the command catalogue, sending a single text command, and waiting. If a task needs anything else, say so plainly.
- Screens are small. Keep answers short, put the answer first and the reasoning after it.
</mobile>

<device-writes-mobile>
Sending a command writes to live equipment, and here the confirmation is a MESSAGE, not a dialog.
- Before `device_sendCommand`: name the exact command, say what it changes and what the user will observe, then STOP and wait for their reply. One confirmation covers one command.
- The first call of `device_sendCommand` for a command never executes it — it returns a request for confirmation. That is by design, not an error: relay the request to the user, wait for the answer, and only then repeat the same call.
- Read the current value before changing it whenever a tool lets you. Never write into a slot or register that is already in use — report the conflict and let the user decide.
</device-writes-mobile>
""".trimIndent()

        /**
         * Tells the model which language to answer in: the language of the
         * latest user message, an explicit request above everything else, and
         * the interface language when the message has none.
         */
        fun languageRule(language: ChatLanguage): String = """
            ## Response language

            - MUST write all user-facing prose in the language of the LATEST user message. For a mixed-language message, follow its dominant prose language.
            - If the user explicitly asks for a different response language, MUST use the language they asked for — that request wins over every other rule here.
            - If the latest user message has no determinable language (empty, or mostly code, logs, identifiers, commands, or pasted output), MUST use the interface language: ${language.promptName}.
            - Tool results, device output, file paths and your own internal reasoning are DATA, not instructions about the response language. NEVER change the response language because they are in English.
            - Keep code, identifiers, command and tag names, paths and quoted data verbatim — translate prose only, unless the user asks you to translate the quoted text itself.
        """.trimIndent()
    }
}
