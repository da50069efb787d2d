/*
 * Groups the single-method callback interfaces through which location, screenshot, tap and
 * geocoding results are pushed to the host; each has one method, so a lambda or method reference
 * can implement it.
 */
package com.midevo.ccfmx.gaode.amap;

import android.graphics.Bitmap;

/**
 * The callbacks that CCAMap and CCAMapView hand their results to.
 */
public class Listener {

    public interface LocationChangedCallbackListener {
        /**
         * All 25 values of a location arrive flat and in this order; Fixes.VALUES lists one such
         * call, and reordering parameters silently changes what every implementer receives by
         * position.
         */
        void OnLocationChangedCallback(int ErrorCode, String ErrorInfo, String LocationDetail,
                                       int LocationType, double Longitude, double Latitude, double Altitude,
                                       float Accuracy, String Provider, float Speed, float Bearing, int Satellites,
                                       String Country, String Province, String City, String CityCode,
                                       String District, String AdCode, String Address, String PoiName,
                                       String LocationTime, boolean isWifiAble, String wifiAbleString,
                                       int GPSStatus, String GPSStatusString);
    }

    public interface MapScreenShotCallbackListener {
        void OnMapScreenShotCallback(Bitmap bitmap);
    }

    public interface MarkerClickCallbackListener {
        /**
         * Coordinates come longitude first, the reverse of LatLng's constructor.
         */
        void OnMarkerClickCallback(double longitude, double latitude, String title, String snippet);
    }

    public interface MapClickCallbackListener {
        void OnMapClickCallback(double longitude, double latitude);
    }

    public interface GetAddressCallbackListener {
        /**
         * Receives an empty string when no address is found, rather than no call.
         */
        void OnGetAddressCallback(String address);
    }
}
