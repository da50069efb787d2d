/*
 * Stand-in for the AMap navigation SDK's NaviSetting (the SDK is not served). The stand-in engine
 * reports no cameras, so the setting changes nothing.
 */
package com.amap.api.navi;

public class NaviSetting {
    public void setMonitorCameraEnabled(boolean enabled) {
    }
}
