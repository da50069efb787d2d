/*
 * Stand-in for the AMap navigation SDK's NaviInfo (the SDK is not served): what is left of the
 * route at one step of the guidance.
 */
package com.amap.api.navi.model;

public class NaviInfo {
    private final int pathRetainDistance;
    private final int pathRetainTime;

    public NaviInfo(int pathRetainDistance, int pathRetainTime) {
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
    }

    /** Metres left to the end. */
    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    /** Seconds left to the end. */
    public int getPathRetainTime() {
        return pathRetainTime;
    }
}
