// Small replacement of the usb-serial-for-android API used by the app.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

/** Finds a driver for a USB device. Only CDC-ACM class devices are recognised. */
public class UsbSerialProber {

    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    /** @return a driver for {@code device}, or null when it is not a CDC-ACM serial device */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        return CdcAcmSerialDriver.probe(device) ? new CdcAcmSerialDriver(device) : null;
    }
}
