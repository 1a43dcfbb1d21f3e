/*
 * Lists the stages of a cfg download, each with a lowercase string value.
 */
package com.velmevo.configurator.domain.model.cfgdata

enum class CfgDataPhase(val value: String) {
    INFO("info"),
    DOWNLOADING("downloading"),
    PARSING("parsing"),
    COMPLETE("complete"),
    ERROR("error"),
}
