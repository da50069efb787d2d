/*
 * Checks the exact bytes that MPL3000Printer writes for each command. setUp opens a connection to
 * a PrinterEnd, and each assertion reads the bytes sent since the last one. The helpers build the
 * expected output: GB18030 text mixed with raw bytes, bitmaps drawn from '#' rows, and hand-made
 * BMP files. packets pads an expected start with zeros to a fixed length.
 */
package com.midevo.ccfmx.fujitsu.bluelibrary.bmp;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.midevo.ccfmx.fujitsu.bluelibrary.BLEPrinter;
import com.midevo.ccfmx.fujitsu.bluelibrary.PrinterEnd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MPL3000PrinterTest {
    private MPL3000Printer printer;
    private PrinterEnd end;

    /**
     * listen() must come before openConnection. The old input stream is saved first, so
     * awaitConnection can tell when the connecting thread has replaced it.
     */
    @Before
    public void setUp() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        printer = MPL3000Printer.getInstance(RuntimeEnvironment.getApplication());
        end = PrinterEnd.listen();
        InputStream before = BLEPrinter.getInputStream();
        printer.openConnection(PrinterEnd.bean(true));
        PrinterEnd.awaitConnection(before);
    }

    /**
     * Strings are encoded as GB18030 so that Chinese text matches the printer's bytes. Each int in
     * an int[] is written as its low byte only.
     */
    private static byte[] bytes(Object... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof String) {
                out.write(((String) part).getBytes("GB18030"));
            } else {
                for (int value : (int[]) part) {
                    out.write(value);
                }
            }
        }
        return out.toByteArray();
    }

    /** A bitmap whose pixels are black where the row's text has a '#', white elsewhere. */
    private static Bitmap picture(String... rows) {
        Bitmap bitmap = Bitmap.createBitmap(rows[0].length(), rows.length, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                bitmap.setPixel(x, y, rows[y].charAt(x) == '#' ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** A BMP file: 54-byte header, a black-and-white palette at 1 bit, then the rows bottom-up. */
    private static InputStream bmp(int width, int height, int bits, int... rows) {
        // 62 = the 54-byte header plus two 4-byte palette entries. The caller's row bytes must
        // already include the padding to 4 bytes. For example, 2 pixels at 24 bits give 6 bytes
        // plus 2, so 8 per row.
        int offset = bits == 1 ? 62 : 54;
        ByteBuffer file = ByteBuffer.allocate(offset + rows.length).order(ByteOrder.LITTLE_ENDIAN);
        file.put((byte) 'B').put((byte) 'M').putInt(offset + rows.length).putInt(0).putInt(offset)
                .putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) bits);
        // Skips to the end of the header, leaving compression and the remaining fields at zero.
        file.position(54);
        if (bits == 1) {
            // Palette entry 0 is black and entry 1 is white, stored little-endian.
            file.putInt(0).putInt(0xFFFFFF);
        }
        for (int value : rows) {
            file.put((byte) value);
        }
        return new ByteArrayInputStream(file.array());
    }

    /** What the printer gets: the given start, then zeros up to the packets' length. */
    private static byte[] packets(int length, byte[] start) {
        return Arrays.copyOf(start, length);
    }

    @Test
    public void labelCommandsSendTheirExactBytes() throws Exception {
        printer.NFCP_createPage(576, 240);
        assertArrayEquals(bytes("! 0 200 200 240 1\r\nIN-DOTS\r\nPW 576\r\nPH 240\r\n"), end.next());
        printer.NFCP_setText(10, 20, "收货人ABC", 1, 1, true, true);
        // The two true flags wrap the TEXT line in on/off pairs: reverse outside, bold inside.
        assertArrayEquals(bytes("SET-TEXT-REVERSE 1\r\nSETBOLD  1\r\nTEXT90 8 0 10 20 收货人ABC\r\n"
                + "SETBOLD  0\r\nSET-TEXT-REVERSE 0\r\n"), end.next());
        printer.NFCP_drawLine(0, 5, 100, 5, 2);
        assertArrayEquals(bytes("LINE 0 5 100 5 2\r\n"), end.next());
        printer.NFCP_drawBarCode(10, 30, 0, "12345", 2, 50);
        assertArrayEquals(bytes("BT OFF\r\nBARCODE 128 1 0 50 10 30 12345\r\n"), end.next());
        printer.NFCP_printQRcode(10, 100, "hello", 6, 1, 2);
        assertArrayEquals(bytes("B QR 10 100 M 1 U 2\r\nMA,hello\r\nENDQR\r\n"), end.next());
        printer.NFCP_printBitmap(1, 2, picture("########........", "...............#"), false);
        // 16 x 2 pixels give 2 bytes per row, with black as 1 and the leftmost pixel in the high
        // bit. "########........" gives FF 00, and "...............#" gives 00 01.
        assertArrayEquals(bytes("CG 2 2 8 16  ", new int[]{0xFF, 0x00, 0x00, 0x01}), end.next());
        printer.image(3, 4, picture("#.#..#.#", "....####"));
        // The same bits in hex: "#.#..#.#" is 10100101 = A5, and "....####" is 0F.
        assertArrayEquals(bytes("EG 1 2 3 4 A50F\r\n"), end.next());
        printer.NFCP_printPage(1, 1);
        assertArrayEquals(bytes("FORM\r\nPRINT\r\n"), end.next());
        printer.send_str("中文");
        printer.send_byte(new byte[]{0x1b, 0x40});
        // 中文 in GB18030 is D6D0 CEC4, and the raw ESC bytes follow unchanged.
        assertArrayEquals(bytes(new int[]{0xD6, 0xD0, 0xCE, 0xC4, 0x1b, 0x40}), end.next());
    }

    @Test
    public void series130PageSendsItsByteCommands() throws Exception {
        printer.NFCP_130createPage(576, 300);
        printer.NFCP_Page_printBitmap(300, 10, picture("#........#", ".........."));
        printer.NFCP_130printPage(1, 2);

        // Values are little-endian: 576 = 0x0240 gives 40 02, and 300 = 0x012C gives 2C 01. The
        // 10-pixel rows take 2 bytes each, so "#........#" gives 80 40 and the blank row gives 00
        // 00.
        assertArrayEquals(bytes(new int[]{0x1c, 0x4c, 0x70, 0x40, 0x02, 0x2c, 0x01, 0x00},
                new int[]{0x1c, 0x4c, 0x6d, 0x2c, 0x01, 0x0a, 0x00, 0x02, 0x00, 0x02, 0x00, 0x00},
                new int[]{0x80, 0x40, 0x00, 0x00},
                new int[]{0x1c, 0x4c, 0x6f, 0x01, 0x02, 0x00, 0x00}), end.next());
    }

    @Test
    public void escBitmapsGoOutIn24DotBands() throws Exception {
        // 2 x 24 at 24 bits: the left column black, the right one black in its top row only, below
        // that white and orange (blue 0, green 100, red 255: grey 135) by turns.
        int[] rows = new int[24 * 8];
        for (int row = 0; row < 24; row++) {
            // Each row holds 2 pixels of blue, green, red plus 2 padding bytes. Row 23 is stored
            // last, which in a bottom-up BMP makes it the top row, so both of its pixels are
            // black.
            int[] pixels = row == 23 ? new int[8] : new int[]{0, 0, 0, row % 2 * 255, row % 2 * 155 + 100, 255, 0, 0};
            System.arraycopy(pixels, 0, rows, row * 8, 8);
        }
        printer.print_ESC_Bitmap(bmp(2, 24, 24, rows));
        int[] bandEnd = {0x1b, 0x4a, 0, 0x0d};
        // Column 1 is black in all 24 dots: FF FF FF. Column 2 has only its top dot: 80 00 00. A
        // second band of 6 zero bytes follows, and all of it is padded to 11 KiB.
        assertArrayEquals(packets(11 * 1024, bytes(new int[]{0x1b, 0x2a, 0x21, 2, 0, 0xFF, 0xFF, 0xFF, 0x80, 0, 0},
                bandEnd, new int[]{0x1b, 0x2a, 0x21, 2, 0}, new int[6], bandEnd)), end.next());

        // 8 x 24 at 1 bit: palette entry 0 (black) in the top left corner only.
        rows = new int[24 * 4];
        for (int row = 0; row < 24; row++) {
            // Each byte holds 8 one-bit pixels, with the leftmost in the high bit. 0xFF is all
            // palette entry 1 (white). The top row's 0x7F leaves the first pixel at entry 0
            // (black).
            rows[row * 4] = row == 23 ? 0x7F : 0xFF;
        }
        printer.print_ESC_Bitmap(bmp(8, 24, 1, rows));
        // 8 columns of 3 bytes make a 24-byte band. Only the first column's top dot is set, so the
        // band is 80 followed by 23 zeros.
        assertArrayEquals(packets(10 * 1024, bytes(new int[]{0x1b, 0x2a, 0x21, 8, 0, 0x80}, new int[23], bandEnd,
                new int[]{0x1b, 0x2a, 0x21, 8, 0}, new int[24], bandEnd)), end.next());

        // The bytes are read little-endian: FF FF FF 7F becomes 0x7FFFFFFF.
        assertEquals(0x7FFFFFFF, MPL3000Printer.byteArrayToInt(new byte[]{-1, -1, -1, 0x7F}));
    }

    @Test
    public void aBmpOfAnotherDepthSendsNothing() throws Exception {
        // 8 bits is neither 1 nor 24, and nothing is written.
        printer.print_ESC_Bitmap(bmp(4, 1, 8, 0, 0, 0, 0));

        assertEquals(0, end.next().length);
    }

    @Test
    public void convertToBMWKeepsOnlyOpaqueWhiteWhite() {
        Bitmap source = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.rgb(200, 200, 100));
        source.setPixel(1, 0, Color.rgb(200, 200, 200));
        source.setPixel(0, 1, Color.argb(0, 255, 255, 255));
        source.setPixel(1, 1, Color.rgb(129, 129, 129));
        Bitmap result = MPL3000Printer.convertToBMW(source, 2, 2, 128);

        assertEquals(Color.BLACK, result.getPixel(0, 0));
        assertEquals(Color.WHITE, result.getPixel(1, 0));
        assertEquals(Color.BLACK, result.getPixel(0, 1));
        assertEquals(Color.WHITE, result.getPixel(1, 1));
    }
}
