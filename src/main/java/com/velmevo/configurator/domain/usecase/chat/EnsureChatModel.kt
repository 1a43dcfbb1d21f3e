package com.velmevo.configurator.domain.usecase.chat

import com.velmevo.configurator.domain.model.chat.ChatConfig
import com.velmevo.configurator.domain.port.chat.ChatStore
import com.velmevo.configurator.domain.port.chat.LlmCatalog
import com.velmevo.configurator.domain.port.chat.LlmModel

/**
 * Makes sure the persisted [ChatConfig] points at a model offered by the
 * catalog, preferring a vision-capable one.
 *
 * Rules, in order:
 * 1. Model list fetch *failed*: return the stored [ChatConfig] if there is
 *    one, otherwise the failure.
 * 2. Model list fetch *succeeds but is empty*: return the stored config
 *    unchanged (possibly null).
 * 3. List non-empty:
 *    - If the stored config's `model` is an id in the list, keep that model.
 *    - Otherwise pick the first vision-capable [LlmModel]; if no model is,
 *      fall back to `models.first()`.
 *    The resulting config is saved when it differs from the stored one and
 *    returned.
 */
class EnsureChatModel(
    private val store: ChatStore,
    private val catalog: LlmCatalog,
) {
    suspend operator fun invoke(): Result<ChatConfig?> {
        // A failing store read counts as no stored config rather than failing the call.
        val stored = store.config().getOrNull()
        val listResult = catalog.models()
        // The return inside the inline lambda leaves invoke itself, so getOrThrow below never
        // throws.
        listResult.onFailure { error ->
            return if (stored != null) Result.success(stored) else Result.failure(error)
        }
        val models = listResult.getOrThrow()
        if (models.isEmpty()) return Result.success(stored)

        // A matching stored id still gets its context window and vision flag refreshed from the
        // catalog entry.
        val chosen = stored?.let { cfg -> models.firstOrNull { it.id == cfg.model } }
            ?: preferred(models)
        val config = ChatConfig(
            model = chosen.id,
            contextWindow = chosen.contextWindow,
            vision = chosen.vision,
        )
        // Writes only when the new config is not equal to the stored one.
        if (config != stored) store.saveConfig(config)
        return Result.success(config)
    }

    /** Vision model when one is offered, otherwise the first entry. */
    private fun preferred(models: List<LlmModel>): LlmModel =
        models.firstOrNull { it.vision } ?: models.first()
}
