// Small replacement of the usb-serial-for-android API used by the app.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.Closeable;
import java.io.IOException;

/** One serial port of a {@link UsbSerialDriver}. */
public interface UsbSerialPort extends Closeable {

    /** 8 data bits. */
    int DATABITS_8 = 8;

    /** 1 stop bit. */
    int STOPBITS_1 = 1;

    /** No parity. */
    int PARITY_NONE = 0;

    /** Bulk IN endpoint; its packet size is the natural read buffer size. */
    UsbEndpoint getReadEndpoint();

    /** Claims the interfaces of this port on an opened connection. */
    void open(UsbDeviceConnection connection) throws IOException;

    /** Releases the interfaces and closes the connection passed to {@link #open}. */
    @Override
    void close() throws IOException;

    /**
     * Reads what the device has sent, at most {@code dest.length} bytes.
     *
     * @return the number of bytes read, 0 when nothing arrived within {@code timeout} ms
     * @throws IOException when the device no longer answers
     */
    int read(byte[] dest, int timeout) throws IOException;

    /** Writes all of {@code src} within {@code timeout} ms in total, or throws. */
    void write(byte[] src, int timeout) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    void setDTR(boolean value) throws IOException;

    void setRTS(boolean value) throws IOException;
}
