// Small replacement of the usb-serial-for-android API used by the app.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.SystemClock;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * USB CDC-ACM device: data over the bulk IN/OUT endpoints of the CDC data interface, line coding
 * and control lines through class requests to the communication (control) interface.
 */
public class CdcAcmSerialDriver implements UsbSerialDriver {

    private static final int USB_RECIP_INTERFACE = 0x01;
    private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | USB_RECIP_INTERFACE;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int GET_STATUS = 0x00;
    private static final int CONTROL_TIMEOUT_MS = 5000;
    /** Android before API 28 moves at most 16 KiB per bulk transfer. */
    private static final int MAX_BULK_TRANSFER = 16384;

    private final UsbDevice device;
    private final List<UsbSerialPort> ports;

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
        this.ports = Collections.singletonList(new CdcAcmSerialPort());
    }

    /** True when the device has a CDC data interface with bulk IN and OUT endpoints. */
    static boolean probe(UsbDevice device) {
        return findDataInterface(device) != null;
    }

    private static UsbInterface findDataInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            if (iface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA
                    && findBulk(iface, UsbConstants.USB_DIR_IN) != null
                    && findBulk(iface, UsbConstants.USB_DIR_OUT) != null) {
                return iface;
            }
        }
        return null;
    }

    /** The communication interface that precedes the data interface, or the data interface itself. */
    private static UsbInterface findControlInterface(UsbDevice device, UsbInterface data) {
        UsbInterface control = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            if (iface == data || iface.getId() == data.getId()) break;
            if (iface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) control = iface;
        }
        return control != null ? control : data;
    }

    private static UsbEndpoint findBulk(UsbInterface iface, int direction) {
        for (int i = 0; i < iface.getEndpointCount(); i++) {
            UsbEndpoint ep = iface.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == direction) {
                return ep;
            }
        }
        return null;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return ports;
    }

    private class CdcAcmSerialPort implements UsbSerialPort {

        private UsbDeviceConnection connection;
        private UsbInterface controlInterface;
        private UsbInterface dataInterface;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;
        private boolean dtr;
        private boolean rts;

        @Override
        public UsbEndpoint getReadEndpoint() {
            return readEndpoint;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) throw new IOException("Already open");
            if (connection == null) throw new IllegalArgumentException("Connection is null");
            UsbInterface data = findDataInterface(device);
            if (data == null) throw new IOException("No CDC data interface");
            UsbInterface control = findControlInterface(device, data);
            if (control != data && !connection.claimInterface(control, true)) {
                throw new IOException("Could not claim control interface");
            }
            if (!connection.claimInterface(data, true)) {
                if (control != data) connection.releaseInterface(control);
                throw new IOException("Could not claim data interface");
            }
            this.connection = connection;
            this.controlInterface = control;
            this.dataInterface = data;
            this.readEndpoint = findBulk(data, UsbConstants.USB_DIR_IN);
            this.writeEndpoint = findBulk(data, UsbConstants.USB_DIR_OUT);
        }

        @Override
        public void close() throws IOException {
            UsbDeviceConnection c = connection;
            if (c == null) throw new IOException("Already closed");
            connection = null;
            try {
                c.releaseInterface(dataInterface);
                if (controlInterface != dataInterface) c.releaseInterface(controlInterface);
            } finally {
                c.close();
            }
        }

        private UsbDeviceConnection requireOpen() throws IOException {
            UsbDeviceConnection c = connection;
            if (c == null) throw new IOException("Port not open");
            return c;
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            UsbDeviceConnection c = requireOpen();
            long start = SystemClock.elapsedRealtime();
            int n = c.bulkTransfer(readEndpoint, dest, Math.min(dest.length, MAX_BULK_TRANSFER), timeout);
            if (n < 0) {
                // -1 also means "nothing within the timeout"; an early -1 is a failed transfer,
                // so check that the device still answers.
                if (SystemClock.elapsedRealtime() - start < timeout) testConnection(c);
                return 0;
            }
            return n;
        }

        private void testConnection(UsbDeviceConnection c) throws IOException {
            byte[] status = new byte[2];
            int n = c.controlTransfer(UsbConstants.USB_DIR_IN, GET_STATUS, 0, 0, status, status.length, 200);
            if (n < 0) throw new IOException("USB connection lost");
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            UsbDeviceConnection c = requireOpen();
            long deadline = SystemClock.elapsedRealtime() + timeout;
            int offset = 0;
            while (offset < src.length) {
                int remaining = (int) (deadline - SystemClock.elapsedRealtime());
                if (remaining <= 0) {
                    throw new IOException("Write timed out after " + offset + " of " + src.length + " bytes");
                }
                int len = Math.min(src.length - offset, MAX_BULK_TRANSFER);
                int n = c.bulkTransfer(writeEndpoint, src, offset, len, remaining);
                if (n <= 0) {
                    throw new IOException("Write failed after " + offset + " of " + src.length + " bytes");
                }
                offset += n;
            }
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            if (baudRate <= 0) throw new IllegalArgumentException("Invalid baud rate: " + baudRate);
            // Only 8 data bits, 1 stop bit and no parity are accepted in this stub, and any other
            // value throws UnsupportedOperationException. The CDC-ACM port of
            // usb-serial-for-android also writes 5 to 7 data bits, 1.5 or 2 stop bits, and odd,
            // even, mark or space parity into the line coding.
            if (dataBits != DATABITS_8) throw new UnsupportedOperationException("Unsupported data bits: " + dataBits);
            if (stopBits != STOPBITS_1) throw new UnsupportedOperationException("Unsupported stop bits: " + stopBits);
            if (parity != PARITY_NONE) throw new UnsupportedOperationException("Unsupported parity: " + parity);
            // Line coding: dwDTERate (LE), bCharFormat (0 = 1 stop bit), bParityType (0 = none),
            // bDataBits.
            byte[] coding = {
                    (byte) (baudRate & 0xff),
                    (byte) ((baudRate >> 8) & 0xff),
                    (byte) ((baudRate >> 16) & 0xff),
                    (byte) ((baudRate >> 24) & 0xff),
                    0,
                    0,
                    (byte) dataBits,
            };
            sendAcmControl(SET_LINE_CODING, 0, coding);
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            dtr = value;
            sendControlLineState();
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            rts = value;
            sendControlLineState();
        }

        private void sendControlLineState() throws IOException {
            sendAcmControl(SET_CONTROL_LINE_STATE, (dtr ? 0x1 : 0) | (rts ? 0x2 : 0), null);
        }

        private void sendAcmControl(int request, int value, byte[] data) throws IOException {
            UsbDeviceConnection c = requireOpen();
            int length = data == null ? 0 : data.length;
            int n = c.controlTransfer(USB_RT_ACM, request, value, controlInterface.getId(), data, length, CONTROL_TIMEOUT_MS);
            if (n < 0) throw new IOException("Control request 0x" + Integer.toHexString(request) + " failed");
        }
    }
}
