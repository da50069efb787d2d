/*
 * Stand-in for the AMap navigation SDK's AmapPageType (the SDK is not served): which page the
 * route page opens on.
 */
package com.amap.api.navi;

public enum AmapPageType {
    ROUTE, NAVI
}
