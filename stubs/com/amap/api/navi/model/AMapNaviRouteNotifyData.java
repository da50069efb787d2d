/*
 * Stand-in for the AMap navigation SDK's AMapNaviRouteNotifyData (the SDK is not served): tells
 * that the route being followed was replaced, and why.
 */
package com.amap.api.navi.model;

public class AMapNaviRouteNotifyData {
    private final int notifyType;
    private final String reason;

    public AMapNaviRouteNotifyData(int notifyType, String reason) {
        this.notifyType = notifyType;
        this.reason = reason;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public String getReason() {
        return reason;
    }
}
