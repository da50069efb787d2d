/*
 * Wraps the shared AMap navigator and its built-in route page, so callers can plan drive routes
 * from JSON or coordinate strings and receive a reduced set of navigation events. The constructor
 * registers this object as the navigator's listener, so events can arrive as soon as it is built.
 * The route-page methods also pass this object as the page callback. Only a few callbacks are
 * forwarded to the single Listener set through setListener, with NaviInfo and route-notify data
 * turned into strings first. The rest do nothing or return null.
 */
package com.midevo.ccfmx;

import android.content.Context;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.enums.SoundQuality;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.midevo.ccfmx.gaode.amap.Comm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces because the same object is handed to addAMapNaviListener and
 * to showRouteActivity.
 */
public class CCAmapNavi implements INaviInfoCallback, AMapNaviListener {
    /**
     * Methods here are called only through the null-checked relays below; the String arguments of
     * onNaviRouteNotify and onNaviInfoUpdate are the string form of what Comm builds from the SDK
     * objects.
     */
    public interface Listener {
        void onInitNaviSuccess();
        void onInitNaviFailure();
        void onCalculateRouteSuccess();
        void onNaviRouteNotify(String RouteNotifyData);
        void onNaviInfoUpdate(String NaviInfo);
        void onGetNavigationText(String Text);
        void onArriveDestination();
        void onArrivedWayPoint(int wayID);
        void onGpsOpenStatus(boolean enabled);
    }

    private AMapNavi mAMapNavi;
    private Context mContext  = null;
    /**
     * Read only when a route page is opened; changing it does not alter the navigator setting made
     * in the constructor, which is always true.
     */
    private boolean isUseInnerVoice = true;
    /**
     * Null until setListener is called; every relay checks it, so events arriving before then are
     * dropped.
     */
    private Listener listener = null;
    public CCAmapNavi(Context context)
    {
        mContext = context;

        // getInstance hands back a navigator shared per application, so the settings below affect
        // it beyond this wrapper; passing the application context keeps it from referencing a
        // short-lived context.
        mAMapNavi = AMapNavi.getInstance(mContext.getApplicationContext());
        // Registration happens here, before any setListener call, so early callbacks such as
        // onCalculateRouteSuccess reach this object but are not relayed.
        mAMapNavi.addAMapNaviListener(this);
        mAMapNavi.getNaviSetting().setMonitorCameraEnabled(true);
        mAMapNavi.setUseInnerVoice(true);
        mAMapNavi.setSoundQuality(SoundQuality.High_Quality);
    }
    public void setListener(Listener listener) {
        this.listener = listener;
    }
    public void startNavi(int naviMode) {
        mAMapNavi.startNavi(naviMode);
    }
    public void stopNavi()
    {
        mAMapNavi.stopNavi();
    }
    public void destroy()
    {
        // Destroys the navigator obtained through getInstance, not a copy private to this wrapper.
        mAMapNavi.destroy();
    }
    /**
     * Expects JSON with arrays startPoints, endPoints and wayPoints, each holding objects with
     * numeric Lat and Lng, plus an integer strategy; all four keys must be present even when an
     * array is empty. Example:
     * {"startPoints":[],"endPoints":[{"Lat":39.9,"Lng":116.4}],"wayPoints":[],"strategy":0} leaves
     * sList and wList null and takes the overload without start points.
     */
    public void calculateDriveRoute(final String params) {
        // Null rather than empty marks that no start point was given and selects the overload at
        // the bottom.
        List<NaviLatLng> sList = null;
        List<NaviLatLng> eList = new ArrayList<NaviLatLng>();
        // Stays null when wayPoints is empty, and that null is passed straight to the SDK.
        List<NaviLatLng> wList = null;
        int strategy = 0;
        try {
            JSONObject json = new JSONObject(params);
            JSONArray jsonStartPoints = json.getJSONArray("startPoints");
            if (jsonStartPoints.length() > 0) {
                sList = new ArrayList<NaviLatLng>();
                for (int i = 0; i < jsonStartPoints.length(); ++i) {
                    JSONObject startPoint = jsonStartPoints.getJSONObject(i);
                    // NaviLatLng takes latitude first, so Lat is read before Lng.
                    sList.add(new NaviLatLng(startPoint.getDouble("Lat"), startPoint.getDouble("Lng")));
                }
            }
            JSONArray jsonEndPoints = json.getJSONArray("endPoints");
            for (int i = 0; i < jsonEndPoints.length(); ++i) {
                JSONObject endPoint = jsonEndPoints.getJSONObject(i);
                eList.add(new NaviLatLng(endPoint.getDouble("Lat"), endPoint.getDouble("Lng")));
            }
            JSONArray jsonWayPoints = json.getJSONArray("wayPoints");
            if (jsonWayPoints.length() > 0) {
                wList = new ArrayList<NaviLatLng>();
                for (int i = 0; i < jsonWayPoints.length(); ++i) {
                    JSONObject wayPoint = jsonWayPoints.getJSONObject(i);
                    wList.add(new NaviLatLng(wayPoint.getDouble("Lat"), wayPoint.getDouble("Lng")));
                }
            }
            // A missing or non-integer strategy also ends in the catch, even after every point was
            // read.
            strategy = json.getInt("strategy");
        } catch (JSONException e) {
            // No route is calculated from a part of the params.
            e.printStackTrace();
            return;
        }
        if( sList == null)
            mAMapNavi.calculateDriveRoute(eList, wList, strategy);
        else
            mAMapNavi.calculateDriveRoute(sList, eList, wList, strategy);
    }
    public void setUseInnerVoice(boolean isUseInnerVoice) {
        this.isUseInnerVoice = isUseInnerVoice;
    }
    /**
     * Opens the route page with no preset points; only the voice flag is set.
     */
    public void ShowRouteActivity() {
        AmapNaviParams params = new AmapNaviParams(null);
        params.setUseInnerVoice(isUseInnerVoice);
        AmapNaviPage.getInstance().showRouteActivity(mContext, params, this);
    }
    /**
     * Coordinates arrive as longitude, latitude strings but LatLng takes latitude first, hence the
     * swap. Double.valueOf throws NumberFormatException on empty or non-numeric text, and
     * AmapPageType.valueOf throws IllegalArgumentException unless amapPageType matches a constant
     * name exactly; neither is caught here.
     */
    public void ShowRouteActivity(String EndPosLongitude, String EndPosLatitude, String EndPosName, String amapPageType) {
        LatLng endPos = new LatLng(Double.valueOf(EndPosLatitude), Double.valueOf(EndPosLongitude));
        // Start and way points are null, so only the destination is preset.
        AmapNaviParams params = new AmapNaviParams(null, null, new Poi(EndPosName, endPos, ""), AmapNaviType.DRIVER, AmapPageType.valueOf(amapPageType));
        params.setUseInnerVoice(isUseInnerVoice);
        AmapNaviPage.getInstance().showRouteActivity(mContext, params, this);
    }
    public void ShowRouteActivity(String StartPosLongitude, String StartPosLatitude, String StartPosName, String EndPosLongitude, String EndPosLatitude, String EndPosName, String amapPageType) {
        LatLng startPos = new LatLng(Double.valueOf(StartPosLatitude), Double.valueOf(StartPosLongitude));
        LatLng endPos = new LatLng(Double.valueOf(EndPosLatitude), Double.valueOf(EndPosLongitude));
        AmapNaviParams params = new AmapNaviParams(new Poi(StartPosName, startPos, ""), null, new Poi(EndPosName, endPos, ""), AmapNaviType.DRIVER, AmapPageType.valueOf(amapPageType));
        params.setUseInnerVoice(isUseInnerVoice);
        AmapNaviPage.getInstance().showRouteActivity(mContext, params, this);
    }
    /**
     * Unlike the shorter overloads, an empty string for either coordinate marks a point as absent.
     * Absent way points are skipped, but an absent start or end still yields a Poi whose position
     * is null. Example: with only WayPos2 filled, wayPointList holds one entry. Every string must
     * be non-null, since equals is called on it.
     */
    public void ShowRouteActivity(String StartPosLongitude, String StartPosLatitude, String StartPosName,
                                  String WayPos1Longitude, String WayPos1Latitude, String WayPos1Name,
                                  String WayPos2Longitude, String WayPos2Latitude, String WayPos2Name,
                                  String WayPos3Longitude, String WayPos3Latitude, String WayPos3Name,
                                  String EndPosLongitude, String EndPosLatitude, String EndPosName, String amapPageType) {
        LatLng startPos = null;
        // Both coordinates must be non-empty; one empty coordinate drops the whole position.
        if( !StartPosLongitude.equals("") && !StartPosLatitude.equals(""))
            startPos = new LatLng(Double.valueOf(StartPosLatitude), Double.valueOf(StartPosLongitude));
        LatLng endPos = null;
        if( !EndPosLongitude.equals("") && !EndPosLatitude.equals(""))
            endPos = new LatLng(Double.valueOf(EndPosLatitude), Double.valueOf(EndPosLongitude));

        // Keeps the order 1, 2, 3 for the points that are present; it may be empty but is never
        // null.
        List<Poi> wayPointList = new ArrayList<>();
        if( !WayPos1Longitude.equals("") && !WayPos1Latitude.equals(""))
            wayPointList.add(new Poi(WayPos1Name, new LatLng(Double.valueOf(WayPos1Latitude), Double.valueOf(WayPos1Longitude)), ""));
        if( !WayPos2Longitude.equals("") && !WayPos2Latitude.equals(""))
            wayPointList.add(new Poi(WayPos2Name, new LatLng(Double.valueOf(WayPos2Latitude), Double.valueOf(WayPos2Longitude)), ""));
        if( !WayPos3Longitude.equals("") && !WayPos3Latitude.equals(""))
            wayPointList.add(new Poi(WayPos3Name, new LatLng(Double.valueOf(WayPos3Latitude), Double.valueOf(WayPos3Longitude)), ""));

        AmapNaviParams params = new AmapNaviParams(new Poi(StartPosName, startPos, ""), wayPointList, new Poi(EndPosName, endPos, ""), AmapNaviType.DRIVER, AmapPageType.valueOf(amapPageType));
        params.setUseInnerVoice(isUseInnerVoice);
        AmapNaviPage.getInstance().showRouteActivity(mContext, params, this);
    }
    @Override
    public void onInitNaviFailure() {
        if( listener != null )
            listener.onInitNaviFailure();
    }
    @Override
    public void onInitNaviSuccess() {}
    @Override
    public void onStartNavi(int i) {}
    @Override
    public void onTrafficStatusUpdate() {}
    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }
    @Override
    public void onGetNavigationText(int i, String s) {}
    /**
     * This text-only overload is the one relayed; the two-argument variant above is ignored.
     */
    @Override
    public void onGetNavigationText(String text) {
        if( listener != null )
            listener.onGetNavigationText(text);
    }
    @Override
    public void onEndEmulatorNavi() {}
    @Override
    public void onArriveDestination() {
        if( listener != null )
            listener.onArriveDestination();
    }
    /**
     * The route ids are dropped, so the listener learns only that a calculation succeeded; the
     * AMapCalcRouteResult overload further down does nothing.
     */
    @Override
    public void onCalculateRouteSuccess(int[] ids) {
        if( listener != null )
            listener.onCalculateRouteSuccess();
    }
    /**
     * Failures are not relayed, so a caller waiting for onCalculateRouteSuccess gets no signal
     * when calculation fails.
     */
    @Override
    public void onCalculateRouteFailure(int i) {}
    @Override
    public void onReCalculateRouteForYaw() {}
    @Override
    public void onReCalculateRouteForTrafficJam() {}
    @Override
    public void onStopSpeaking() {}

    @Override
    public void onGpsOpenStatus(boolean enabled) {
        if( listener != null )
            listener.onGpsOpenStatus(enabled);
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void
    showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void
    showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void
    showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void
    showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void
    onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void
    onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void
    notifyParallelRoad(int i) {

    }

    @Override
    public void
    OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void
    OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void
    onPlayRing(int i) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void
    updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void
    onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
        // Both the data and the listener must be non-null; the data goes through Comm and the
        // string form of the result is passed on.
        if( aMapNaviRouteNotifyData != null && listener != null)
            listener.onNaviRouteNotify(Comm.AMapNaviRouteNotifyDataToJSONObject(aMapNaviRouteNotifyData).toString());
    }

    @Override
    public void onGpsSignalWeak(boolean b) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // Same guard as onNaviRouteNotify; conversion runs only when a listener is set, so nothing
        // is built without one.
        if(naviInfo != null && listener != null)
            listener.onNaviInfoUpdate(Comm.NaviInfoToJSONObject(naviInfo).toString());
    }

    @Override
    public void onArrivedWayPoint(int wayID) {
        // The way-point id from the SDK is passed on unchanged.
        if(listener != null)
            listener.onArrivedWayPoint(wayID);
    }

    /**
     * Returning null from the three view hooks supplies no custom views to the route page.
     */
    @Override
    public View getCustomMiddleView() {
        return null;
    }

    @Override
    public View getCustomNaviBottomView() {
        return null;
    }

    @Override
    public View getCustomNaviView() {
        return null;
    }


    /**
     * Route-page state changes from here to the end are received but not relayed.
     */
    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public void onStrategyChanged(int i) {

    }

    @Override
    public void onReCalculateRoute(int i) {

    }

    @Override
    public void onExitPage(int i) {

    }

    @Override
    public void onDayAndNightModeChanged(int i) {

    }

    @Override
    public void onBroadcastModeChanged(int i) {

    }

    @Override
    public void onScaleAutoChanged(boolean b) {

    }

    @Override
    public void onNaviDirectionChanged(int i) {

    }
}
