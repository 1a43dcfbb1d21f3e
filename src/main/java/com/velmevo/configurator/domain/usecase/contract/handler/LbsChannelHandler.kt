/*
 * Routes each lbs operation name to a lambda that picks positional values out of args and forwards
 * them to LbsApi, whose result becomes the operation's result. Create calls read one options map
 * at index 0. Update calls take an id at index 0 and a change map at index 1. The rest take
 * nothing or just an id. Map fields go through the package's string, stringOrNull and toBeacon
 * helpers, so wrong-typed values turn into defaults.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.port.lbs.LbsApi
import javax.inject.Inject

/**
 * `lbs.*` channel — CRUD over BLE beacon lists and device keys through [LbsApi].
 *
 * `bleLists.replaceBeacons` sends the whole beacon array at once; entries without a `mac` are skipped, and an empty array clears the list.
 */
class LbsChannelHandler @Inject constructor(private val lbs: LbsApi) : ChannelHandler {

    override val namespace = "lbs"

    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "bleLists.list" to ContractOperationHandler { _, _ -> lbs.listBleLists() },
        "bleLists.create" to ContractOperationHandler { args, _ ->
            val p = args.getAnyOrNull(0) as? Map<*, *>
            // A non-map argument leaves p null, so name is sent as an empty string and comment as
            // null.
            lbs.createBleList(p.string("name"), p.stringOrNull("comment"))
        },
        "bleLists.update" to ContractOperationHandler { args, _ ->
            val p = args.getAnyOrNull(1) as? Map<*, *>
            lbs.updateBleList(args.getString(0), p.stringOrNull("name"), p.stringOrNull("comment"))
        },
        "bleLists.delete" to ContractOperationHandler { args, _ -> lbs.deleteBleList(args.getString(0)) },
        "bleLists.replaceBeacons" to ContractOperationHandler { args, _ ->
            val raw = args.getAnyOrNull(1) as? List<*> ?: emptyList<Any?>()
            // A missing or non-list second argument is handled the same way as an empty array.
            lbs.replaceBeacons(args.getString(0), raw.mapNotNull { it.toBeacon() })
        },
        "deviceKeys.list" to ContractOperationHandler { _, _ -> lbs.listDeviceKeys() },
        "deviceKeys.get" to ContractOperationHandler { args, _ -> lbs.getDeviceKey(args.getString(0)) },
        "deviceKeys.create" to ContractOperationHandler { args, _ ->
            val p = args.getAnyOrNull(0) as? Map<*, *>
            lbs.createDeviceKey(p.string("name"), p.stringOrNull("bleListId"))
        },
        "deviceKeys.update" to ContractOperationHandler { args, _ ->
            val p = args.getAnyOrNull(1) as? Map<*, *>
            // isActive is passed only when it is a real Boolean; any other value, such as the
            // string "true", becomes null.
            lbs.updateDeviceKey(
                args.getString(0),
                p.stringOrNull("name"),
                p?.get("isActive") as? Boolean,
                p.stringOrNull("bleListId"),
            )
        },
        "deviceKeys.delete" to ContractOperationHandler { args, _ -> lbs.deleteDeviceKey(args.getString(0)) },
    )
}
