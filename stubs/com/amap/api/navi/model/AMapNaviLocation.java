/*
 * Stand-in for the AMap navigation SDK's AMapNaviLocation (the SDK is not served): a type that
 * CCAmapNavi's listener methods name; the stand-in engine never reports one.
 */
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
