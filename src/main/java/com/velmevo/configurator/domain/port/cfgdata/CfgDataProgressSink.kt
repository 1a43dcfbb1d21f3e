/*
 * Callback for CfgDataProgress updates, and a lambda can implement it.
 */
package com.velmevo.configurator.domain.port.cfgdata

import com.velmevo.configurator.domain.model.cfgdata.CfgDataProgress

fun interface CfgDataProgressSink {
    fun emit(progress: CfgDataProgress)
}
