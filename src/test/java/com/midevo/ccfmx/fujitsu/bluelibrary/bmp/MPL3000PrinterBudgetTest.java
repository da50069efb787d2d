/*
 * Checks the printer's byte budget with one connection opened through PrinterEnd. Exactly 35 KiB
 * goes out, later sends are dropped, and NFCP_printPage lets output through again.
 */
package com.midevo.ccfmx.fujitsu.bluelibrary.bmp;

import android.bluetooth.BluetoothAdapter;

import com.midevo.ccfmx.fujitsu.bluelibrary.BLEPrinter;
import com.midevo.ccfmx.fujitsu.bluelibrary.PrinterEnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Runs in a JVM of its own (one fork a class), so the printer's byte count starts at 0. */
@RunWith(RobolectricTestRunner.class)
public class MPL3000PrinterBudgetTest {

    @Test
    public void sendsStopPast35840BytesUntilThePageIsPrinted() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MPL3000Printer printer = MPL3000Printer.getInstance(RuntimeEnvironment.getApplication());
        PrinterEnd end = PrinterEnd.listen();
        InputStream before = BLEPrinter.getInputStream();
        printer.openConnection(PrinterEnd.bean(true));
        PrinterEnd.awaitConnection(before);

        // 35 * 1024 - 1 = 35839 zero bytes, plus one "A", makes exactly 35840, and all of it
        // reaches the printer.
        printer.send_byte(new byte[35 * 1024 - 1]);
        printer.send_str("A");
        assertEquals(35 * 1024, end.next().length);
        printer.send_str("B");
        printer.send_byte(new byte[]{0x1b});
        // With the count at 35840, neither the text nor the raw byte is delivered.
        assertEquals(0, end.next().length);
        printer.NFCP_printPage(1, 1);
        printer.send_str("C");
        // B and 0x1b never turn up after the page command, so they were dropped rather than
        // queued. The page command and the C after it both get through.
        assertEquals("FORM\r\nPRINT\r\nC", new String(end.next()));
    }
}
