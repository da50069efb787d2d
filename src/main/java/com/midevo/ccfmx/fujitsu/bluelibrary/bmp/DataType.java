/*
 * Holds one four-byte field of a BMP header in a fixed array.
 */
package com.midevo.ccfmx.fujitsu.bluelibrary.bmp;

/**
 * Four bytes of a BMP header field, little-endian.
 */
public class DataType {
    public byte[] datachar = new byte[4];
}
