package com.velmevo.configurator.data.adapter.bridge

import org.json.JSONObject

/**
 * Превращает строку в строковый литерал JS с экранированием через [JSONObject.quote].
 */
internal fun jsLiteral(value: String): String = JSONObject.quote(value)
