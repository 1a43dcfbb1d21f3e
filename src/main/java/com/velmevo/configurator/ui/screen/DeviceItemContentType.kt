/*
 * Turns a list index into the content type that contentType gives for the item there.
 */
package com.velmevo.configurator.ui.screen

class DeviceItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Any?) -> Any? {
    /**
     * The argument must be a Number; fractions truncate, so 2.7 selects index 2.
     */
    override fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())

    fun invoke(index: Int): Any? = contentType(items[index])
}
