package com.midevo.ccfmx.gaode.amap;

/**
 * The type of CCAMapView's sensor helper field; nothing uses it yet.
 */
public class SensorEventHelper {
}
