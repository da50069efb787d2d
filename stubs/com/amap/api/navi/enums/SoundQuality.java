/*
 * Stand-in for the AMap navigation SDK's SoundQuality (the SDK is not served).
 */
package com.amap.api.navi.enums;

public enum SoundQuality {
    High_Quality
}
