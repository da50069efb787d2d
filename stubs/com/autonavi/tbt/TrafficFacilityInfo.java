/*
 * Stand-in for the AMap navigation SDK's TrafficFacilityInfo (the SDK is not served): a type that
 * CCAmapNavi's listener methods name; the stand-in engine never reports one.
 */
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
