/*
 * Pairs a USB vendor id with a product id.
 */
package com.velmevo.configurator.data.models

data class MyUsbDevice(
    val vendorId: Int,
    val productId: Int
)
