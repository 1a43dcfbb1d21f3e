/*
 * Maps a DiagnosticItem to a channel; items lacking bitIndex yield null.
 */
package com.velmevo.configurator.domain.models.diagnostic

import com.velmevo.configurator.domain.models.DiagnosticItem

fun DiagnosticItem.toChannel(): DiagnosticChannel? =
    bitIndex?.let {
        DiagnosticChannel(
            id = idHex,
            name = name,
            bit = it,
            requirements = reqs.takeIf { r -> r.isNotEmpty() }
        )
    }
