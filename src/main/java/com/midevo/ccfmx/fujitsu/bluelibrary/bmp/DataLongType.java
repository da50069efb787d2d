package com.midevo.ccfmx.fujitsu.bluelibrary.bmp;

/**
 * Declared by printLQBmp beside DataType; it holds nothing yet.
 */
public class DataLongType {
}
