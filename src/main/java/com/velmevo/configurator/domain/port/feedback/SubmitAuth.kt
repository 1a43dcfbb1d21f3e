package com.velmevo.configurator.domain.port.feedback

/**
 * Snapshot carries a stored token and owner sub; Anonymous carries no identity.
 */
sealed interface SubmitAuth {

    /** Anonymous submit. */
    data object Anonymous : SubmitAuth

    /** Submit от имени текущего пользователя. */
    data class Interactive(
        val ownerSub: String,
    ) : SubmitAuth

    /** Submit с сохранённым access token'ом и owner sub. */
    data class Snapshot(val accessToken: String, val ownerSub: String) : SubmitAuth
}
