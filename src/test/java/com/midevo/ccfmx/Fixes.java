/*
 * Builds AMapLocation objects filled with one set of values, and records callback arguments so
 * tests can compare them as lists. Built with code 0 the location must produce exactly VALUES; any
 * other code gives the same location marked as failed.
 */
package com.midevo.ccfmx;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationQualityReport;
import com.midevo.ccfmx.gaode.amap.Listener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Location fixes built as the AMap location SDK builds them, and a callback that keeps what it gets. */
final class Fixes {
    /** 2021-07-13 21:08:00 in China. */
    static final long TIME = 1626181680000L;

    static AMapLocation fix(int errorCode) {
        // The provider given here is the Provider value, "gps", that VALUES expects in ninth
        // place.
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(errorCode);
        // A non-zero code carries "network error", which the failure log must show after the code.
        fix.setErrorInfo(errorCode == 0 ? "success" : "network error");
        fix.setLocationDetail("detail");
        fix.setLocationType(1);
        fix.setLongitude(116.397);
        fix.setLatitude(39.908);
        fix.setAltitude(43.5);
        fix.setAccuracy(6f);
        fix.setSpeed(2.5f);
        fix.setBearing(90f);
        fix.setSatellites(9);
        fix.setCountry("中国");
        fix.setProvince("北京市");
        fix.setCity("北京市");
        fix.setCityCode("010");
        fix.setDistrict("东城区");
        fix.setAdCode("110101");
        fix.setAddress("北京市东城区东长安街");
        fix.setPoiName("天安门");
        fix.setTime(TIME);
        // Wifi unavailable and GPS off map to false, "关闭", status 2 and Util's code-2 message in
        // the last four places of VALUES.
        AMapLocationQualityReport report = new AMapLocationQualityReport();
        report.setWifiAble(false);
        report.setGpsStatus(AMapLocationQualityReport.GPS_STATUS_OFF);
        fix.setLocationQualityReport(report);
        return fix;
    }

    /** The 25 values that fix(0) must give, in the callback's order. */
    static final List<Object> VALUES = Arrays.<Object>asList(0, "success", "detail", 1, 116.397, 39.908, 43.5, 6f,
            "gps", 2.5f, 90f, 9, "中国", "北京市", "北京市", "010", "东城区", "110101", "北京市东城区东长安街", "天安门",
            "2021-07-13 21:08:00", false, "关闭", 2, "GPS关闭，建议开启GPS，提高定位质量");

    /**
     * Keeps each call's arguments as one list, so a test compares all calls against VALUES with a
     * single equals.
     */
    static class Recorder implements Listener.LocationChangedCallbackListener {
        final List<List<Object>> calls = new ArrayList<>();

        @Override
        public void OnLocationChangedCallback(int ErrorCode, String ErrorInfo, String LocationDetail, int LocationType,
                                              double Longitude, double Latitude, double Altitude, float Accuracy,
                                              String Provider, float Speed, float Bearing, int Satellites, String Country,
                                              String Province, String City, String CityCode, String District,
                                              String AdCode, String Address, String PoiName, String LocationTime,
                                              boolean isWifiAble, String wifiAbleString, int GPSStatus,
                                              String GPSStatusString) {
            // Primitives box to their declared types, Float for accuracy, speed and bearing and
            // Double for coordinates, so VALUES must use 6f and not 6.0 for equals to hold.
            calls.add(Arrays.<Object>asList(ErrorCode, ErrorInfo, LocationDetail, LocationType, Longitude, Latitude,
                    Altitude, Accuracy, Provider, Speed, Bearing, Satellites, Country, Province, City, CityCode,
                    District, AdCode, Address, PoiName, LocationTime, isWifiAble, wifiAbleString, GPSStatus,
                    GPSStatusString));
        }
    }
}
