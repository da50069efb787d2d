/*
 * Tests BLEPrinter against Robolectric's Bluetooth shadows: discovery through broadcasts, the
 * paired-device set, connection failures and error codes, a round trip with a paired printer, and
 * bonding before connecting. PrinterEnd supplies the printer's address, beans and a listening far
 * end whose received bytes and input feeder the tests use. Tests run in name order because the
 * printer's input stream is static and is compared before and after each connection.
 */
package com.midevo.ccfmx.fujitsu.bluelibrary;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BLEPrinterTest {
    private Application application;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Every test starts with Bluetooth on; the failure test turns it off itself.
        shadowOf(adapter).setEnabled(true);
    }

    private void broadcast(String action, BluetoothDevice device) {
        application.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Idling the main looper runs the registered receivers before broadcast returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void discoveryCollectsEachFoundDeviceOnce() {
        BLEPrinter printer = new BLEPrinter(application);
        // Starting a scan begins adapter discovery, and the broadcasts below reach the printer's
        // receiver.
        printer.startScanDevices();
        assertTrue(adapter.isDiscovering());

        BluetoothDevice device = adapter.getRemoteDevice(PrinterEnd.ADDRESS);
        shadowOf(device).setName("MPL3000");
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        broadcast(BluetoothDevice.ACTION_FOUND, device);
        // The same device found twice is listed once.
        broadcast(BluetoothDevice.ACTION_FOUND, device);
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        printer.stopScanDevices();

        assertFalse(adapter.isDiscovering());
        List<BlueBean> found = printer.getScanedDevices();
        assertEquals(1, found.size());
        assertEquals("MPL3000", found.get(0).getName());
        assertEquals(PrinterEnd.ADDRESS, found.get(0).getAddress());
        // A discovered device with no bond is listed unpaired.
        assertFalse(found.get(0).isPair());

        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        // Paired devices come from the adapter's bonded set and are marked paired.
        Set<BlueBean> paired = printer.getPairedDevices();
        assertEquals(1, paired.size());
        assertTrue(paired.iterator().next().isPair());
    }

    @Test
    public void discoveryThatFindsNothingListsNoDevices() {
        BLEPrinter printer = new BLEPrinter(application);
        printer.startScanDevices();
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);

        // A scan that finds nothing leaves the list null rather than empty, while the paired set
        // is empty, so callers must check for null.
        assertNull(printer.getScanedDevices());
        assertTrue(printer.getPairedDevices().isEmpty());
    }

    /** Runs first (name order), so no connection has handed over its streams yet. */
    @Test
    public void aConnectionRefusedOrNotPossibleFails() throws Exception {
        BLEPrinter printer = new BLEPrinter(application);
        // Closing the listening end at once makes the connection fail; openConnection still
        // returns 1 because the failure only shows later in the status.
        PrinterEnd.listen().socket.close();
        assertEquals(1, printer.openConnection(PrinterEnd.bean(true)));
        // Polls up to 250 times 20 ms until the status turns "-3".
        for (int i = 0; i < 250 && !printer.getPrinterStatus().equals("-3"); i++) {
            Thread.sleep(20);
        }
        assertEquals("-3", printer.getPrinterStatus());
        // With no connection, writeData returns -1.
        assertEquals(-1, printer.writeData(new byte[]{1}));

        printer.close();
        // close unregisters the broadcast receiver.
        assertFalse(shadowOf(application).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));

        shadowOf(adapter).setEnabled(false);
        // Bluetooth off gives -1, and no Bluetooth support gives -2.
        assertEquals(-1, new BLEPrinter(application).openConnection(PrinterEnd.bean(true)));

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(-2, new BLEPrinter(application).openConnection(PrinterEnd.bean(true)));
    }

    @Test
    public void aPairedPrinterConnectsAndTalksBothWays() throws Exception {
        BLEPrinter printer = new BLEPrinter(application);
        PrinterEnd end = PrinterEnd.listen();
        // The static stream is captured before connecting so awaitConnection can wait until it
        // changes.
        InputStream before = BLEPrinter.getInputStream();
        assertEquals(1, printer.openConnection(PrinterEnd.bean(true)));
        PrinterEnd.awaitConnection(before);
        // A successful write returns 1 and the far end receives the exact bytes.
        assertEquals(1, printer.writeData("PRINT\r\n".getBytes("GB18030")));
        assertArrayEquals("PRINT\r\n".getBytes("GB18030"), end.next());
        // readData returns null when nothing has arrived, and the text once the far end feeds
        // bytes.
        assertNull(printer.readData());
        end.shadow.getInputStreamFeeder().write("OK".getBytes("GB18030"));
        assertEquals("OK", printer.readData());

        assertEquals(1, printer.closeConnection());
        printer.close();
        // After closeConnection and close, writing fails with -1.
        assertEquals(-1, printer.writeData(new byte[]{1}));
    }

    @Test
    public void anUnpairedPrinterIsBondedThenConnected() throws Exception {
        BLEPrinter printer = new BLEPrinter(application);
        BluetoothDevice device = adapter.getRemoteDevice(PrinterEnd.ADDRESS);
        // Lets the bond request succeed so openConnection waits on bonding.
        shadowOf(device).setCreatedBond(true);
        PrinterEnd end = PrinterEnd.listen();
        InputStream before = BLEPrinter.getInputStream();
        assertEquals(1, printer.openConnection(PrinterEnd.bean(false)));
        // After 100 ms the stream is unchanged, showing no connection is made before the bond
        // completes.
        Thread.sleep(100);
        assertTrue(BLEPrinter.getInputStream() == before);

        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // The bond-state broadcast with the device bonded lets the connection proceed.
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, device);
        PrinterEnd.awaitConnection(before);
        printer.writeData(new byte[]{0x1b, 0x40});
        assertArrayEquals(new byte[]{0x1b, 0x40}, end.next());
        printer.close();
        // close also disconnects the far end's socket.
        assertFalse(end.socket.isConnected());
    }
}
