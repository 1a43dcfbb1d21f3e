/*
 * Lists the configuration block types, each with its own numeric code.
 */
package com.velmevo.configurator.domain.model.cfgdata

enum class CfgType(val code: Int) {
    MAIN(0),
    USER_DATA(1),
    SPN1(2),
    SPN2(3),
    SPN3(4),
    IBUTTON(5),
    AUTO_DB(6);

    companion object {
        /**
         * Returns null when no entry has the given code.
         */
        fun fromCode(code: Int): CfgType? = entries.firstOrNull { it.code == code }
    }
}
