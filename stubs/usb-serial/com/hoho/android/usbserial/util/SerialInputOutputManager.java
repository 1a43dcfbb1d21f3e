// Small replacement of the usb-serial-for-android API used by the app.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a {@link UsbSerialPort} on its own thread and hands every received chunk to a
 * {@link Listener}. A read failure while running ends the thread and is reported once through
 * {@link Listener#onRunError}; a failure after {@link #stop()} is not reported.
 */
public class SerialInputOutputManager {

    private static final int READ_TIMEOUT_MS = 100;

    public interface Listener {
        /** Called on the reader thread with a fresh copy of the received bytes. */
        void onNewData(byte[] data);

        /** Called on the reader thread when reading fails; the reader then stops. */
        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private final Listener listener;
    private volatile boolean running;
    private Thread thread;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public synchronized void start() {
        if (thread != null) throw new IllegalStateException("Already started");
        running = true;
        thread = new Thread(this::runLoop, "SerialInputOutputManager");
        thread.start();
    }

    /** Asks the reader to finish; it leaves after the read in progress (at most one read timeout). */
    public void stop() {
        running = false;
    }

    private void runLoop() {
        int size = port.getReadEndpoint() != null ? port.getReadEndpoint().getMaxPacketSize() : 0;
        byte[] buffer = new byte[Math.max(size, 64)];
        try {
            while (running) {
                int n = port.read(buffer, READ_TIMEOUT_MS);
                if (n > 0 && running) listener.onNewData(Arrays.copyOf(buffer, n));
            }
        } catch (IOException | RuntimeException e) {
            if (running) {
                running = false;
                listener.onRunError(e);
            }
        }
    }
}
