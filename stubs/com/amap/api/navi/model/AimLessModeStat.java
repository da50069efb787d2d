/*
 * Stand-in for the AMap navigation SDK's AimLessModeStat (the SDK is not served): a type that
 * CCAmapNavi's listener methods name; the stand-in engine never reports one.
 */
package com.amap.api.navi.model;

public class AimLessModeStat {
}
