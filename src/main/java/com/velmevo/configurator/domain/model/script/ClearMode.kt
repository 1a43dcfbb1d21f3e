package com.velmevo.configurator.domain.model.script

/** Что следует стереть перед заливкой скрипта. */
enum class ClearMode {
    /** Стереть всё. */
    ALL,
    /** Стереть только скрипт того же имени. */
    SAME_NAME,
}
