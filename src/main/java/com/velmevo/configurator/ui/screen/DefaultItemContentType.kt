/*
 * Stateless singleton function that returns null for every argument.
 */
package com.velmevo.configurator.ui.screen

object DefaultItemContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
