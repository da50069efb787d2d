/*
 * Lets AMap points be built and read through lat and lng accessors.
 */
package com.midevo.ccfmx.gaode.amap;

import com.amap.api.navi.services.search.model.LatLonPoint;

public class CCAMapLatLng extends LatLonPoint {
    public CCAMapLatLng(double Lat, double Lng) {
        super(Lat, Lng);
    }
    public double getLat(){
        return getLatitude();
    }
    public double getLng(){
        return getLongitude();
    }
}
