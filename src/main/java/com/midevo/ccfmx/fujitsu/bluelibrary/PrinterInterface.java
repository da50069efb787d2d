/*
 * Contract for a printer link: open on a device, send raw bytes, read text replies, close.
 */
package com.midevo.ccfmx.fujitsu.bluelibrary;

/**
 * A printer connection: open, close, send commands and read the printer's answer.
 */
public interface PrinterInterface {
    int openConnection(BlueBean blueBean);

    int closeConnection();

    int writeData(byte[] outData);

    String readData();
}
