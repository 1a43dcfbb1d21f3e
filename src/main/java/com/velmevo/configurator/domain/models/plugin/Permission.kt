/*
 * Defines the set of plugin permissions, each mapped to a colon-separated wire string, with
 * reverse lookup from that string.
 */
package com.velmevo.configurator.domain.models.plugin

import com.velmevo.configurator.domain.model.contract.WireValue

/**
 * Each constant's value is its wire form, exposed through WireValue.
 */
enum class Permission(override val value: String) : WireValue {
    DEVICE_READ("device:read"),

    DEVICE_WRITE("device:write"),

    DEVICE_FIRMWARE("device:firmware"),

    DEVICE_DIAGNOSTIC("device:diagnostic"),

    DEVICE_ESIM("device:esim"),

    STORAGE_READ("storage:read"),

    STORAGE_WRITE("storage:write"),

    FS_READ("fs:read"),

    FS_WRITE("fs:write"),

    SHELL_OPEN("shell:open"),

    UI_DIALOG("ui:dialog"),

    IPC_BROADCAST("ipc:broadcast"),

    LLM_PROXY("llm:proxy"),

    SCRIPT_READ("script:read"),

    SCRIPT_WRITE("script:write"),

    COMPILER_EASYLOGIC("compiler:easylogic"),

    NG_READ("ng:read"),

    NG_WRITE("ng:write"),

    SYSTEM_EXEC("system:exec"),

    LBS_READ("lbs:read"),

    LBS_WRITE("lbs:write");

    companion object {
        /**
         * Built once when the companion initializes, mapping every wire string to its constant; an
         * unlisted string, including a different letter case, gives null.
         */
        private val byValue = entries.associateBy { it.value }

        /** Looks up a permission by its wire value; null if unknown. */
        fun fromString(value: String): Permission? = byValue[value]
    }
}
