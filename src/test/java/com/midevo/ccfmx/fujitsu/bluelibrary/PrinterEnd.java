/*
 * Plays the printer in Robolectric tests. listen() opens an RFCOMM socket to ADDRESS, and the
 * constructor starts a daemon thread that copies everything written to that socket's shadow sink
 * into a shared buffer. The tests call listen() before the printer's openConnection, then
 * awaitConnection. next() drains the buffer, so each call sees only the bytes sent since the
 * previous call.
 */
package com.midevo.ccfmx.fujitsu.bluelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/** The printer's end of the RFCOMM socket: it reads all that arrives, as the printer does. */
public final class PrinterEnd {
    public static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * The Bluetooth Serial Port Profile UUID.
     */
    private static final UUID SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    final BluetoothSocket socket;
    final ShadowBluetoothSocket shadow;
    /**
     * Guarded by its own monitor: the reader thread appends to it and next() reads and empties it.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private PrinterEnd(BluetoothSocket socket) {
        this.socket = socket;
        shadow = shadowOf(socket);
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                // read blocks until bytes arrive. The loop ends on a non-positive count, or on the
                // IOException thrown once the socket closes.
                for (int n; (n = shadow.getOutputStreamSink().read(buffer)) > 0; ) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (IOException closed) {
                // The connection was closed.
            }
        });
        // A daemon thread, so a reader still blocked in read cannot keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** The end of the socket that a connection to ADDRESS opens. */
    public static PrinterEnd listen() throws IOException {
        return new PrinterEnd(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(SERIAL));
    }

    public static BlueBean bean(boolean pair) {
        BlueBean bean = new BlueBean();
        bean.setAddress(ADDRESS);
        bean.setPair(pair);
        return bean;
    }

    /** Waits for the connecting thread to hand over the socket's streams. */
    public static void awaitConnection(InputStream before) throws InterruptedException {
        // Up to 250 polls of 20 ms, about 5 s. The check compares references, because connecting
        // installs a new static stream in place of the old one.
        for (int i = 0; i < 250 && BLEPrinter.getInputStream() == before; i++) {
            Thread.sleep(20);
        }
        assertNotSame(before, BLEPrinter.getInputStream());
    }

    /** What has arrived since the last call: the reader is woken, then given time to read it all. */
    public byte[] next() throws Exception {
        socket.getOutputStream().flush();
        // size starts at -1, so the first pass never returns. The method returns only when two
        // looks 50 ms apart see the same count and the sink holds nothing unread.
        int size = -1;
        while (true) {
            Thread.sleep(50);
            synchronized (received) {
                if (received.size() == size && shadow.getOutputStreamSink().available() == 0) {
                    byte[] bytes = received.toByteArray();
                    // Cleared so that the next call reports only later bytes.
                    received.reset();
                    return bytes;
                }
                size = received.size();
            }
        }
    }
}
