/*
 * Stand-in for the AMap navigation SDK's AmapNaviType (the SDK is not served).
 */
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
