package com.velmevo.configurator.domain.model.chat

/** Типизированные ошибки чата, по которым UI выбирает, что показать
 *  (нет сети, сессия истекла, нужно обновить тариф, слишком большое вложение и т.п.). */
sealed interface ChatError {
    /** `UpgradeRequired` — требуется повышение тарифа; `message` —
     *  человекочитаемое пояснение для показа. */
    data class UpgradeRequired(val message: String) : ChatError

    /** `NotAuthenticated` — сессия истекла или пользователь не вошёл. */
    data object NotAuthenticated : ChatError

    /** `Network` — сетевой сбой при обращении к бэкенду. */
    data object Network : ChatError

    /** `Timeout` — бэкенд не ответил вовремя. */
    data object Timeout : ChatError

    /** `Http(status)` — любой другой HTTP-код, не попавший в остальные варианты. */
    data class Http(val status: Int) : ChatError

    /** `Cancelled` — запрос отменён. */
    data object Cancelled : ChatError

    /** `Protocol(detail)` — ответ получен, но нарушает ожидаемый формат;
     *  `detail` — подробности нарушения. */
    data class Protocol(val detail: String) : ChatError

    /** `NoModelSelected` — модель ещё не выбрана. */
    data object NoModelSelected : ChatError

    /** `AttachmentTooLarge` — вложение превышает допустимый размер. */
    data object AttachmentTooLarge : ChatError

    /** `AttachmentFailed` — вложение не удалось прочитать, загрузить или прикрепить. */
    data object AttachmentFailed : ChatError

    /** `AttachmentNeedsVision` — во вложении есть изображение, а модель
     *  изображения не принимает. */
    data object AttachmentNeedsVision : ChatError

    /** `VoiceFailed` — голос не стал сообщением: распознавание не сработало или
     *  выдало пустоту. */
    data object VoiceFailed : ChatError

    /** `VoiceTooLong` — запись длиннее допустимого. */
    data object VoiceTooLong : ChatError

    /** `VoiceTooShort` — запись слишком короткая для распознавания. */
    data object VoiceTooShort : ChatError

    /** `VoiceNotAllowed` — распознавание голоса не разрешено. */
    data object VoiceNotAllowed : ChatError

    /** `Provider(message)` — провайдер сам сообщил об ошибке; `message` — его текст. */
    data class Provider(val message: String) : ChatError
}
