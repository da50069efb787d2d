/*
 * Stand-in for the AMap navigation engine (the navigation SDK is not served). A route is the
 * straight line from the start through the way points to the end; guidance walks it one point a
 * step on the main looper and reports what is left, computed from the points.
 */
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.enums.SoundQuality;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    /** The driving speed that the time left is reckoned at, in metres a second (60 km/h). */
    private static final double SPEED = 60 / 3.6;
    private static final long STEP_MILLIS = 1000;
    private static final int ERROR_NO_POINT = 1;
    private static final int NOTIFY_ROUTE_CHANGED = 1;

    private static AMapNavi instance;

    private final Context context;
    private final NaviSetting naviSetting = new NaviSetting();
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<NaviLatLng> route;
    private int wayPointCount;
    private int routeId;
    /** The index of the route point reached, or -1 while not navigating. */
    private int step = -1;

    private AMapNavi(Context context) {
        this.context = context;
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context);
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        listeners.add(listener);
    }

    public NaviSetting getNaviSetting() {
        return naviSetting;
    }

    /** The stand-in speaks nothing itself: its texts go to onGetNavigationText only. */
    public void setUseInnerVoice(boolean useInnerVoice) {
    }

    public void setSoundQuality(SoundQuality quality) {
    }

    /** Starts from the device's last known location. */
    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        List<NaviLatLng> from = new ArrayList<>();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getAllProviders()) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                from.add(new NaviLatLng(last.getLatitude(), last.getLongitude()));
                break;
            }
        }
        return calculateDriveRoute(from, to, wayPoints, strategy);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            for (AMapNaviListener listener : listeners) {
                listener.onCalculateRouteFailure(ERROR_NO_POINT);
            }
            return false;
        }
        List<NaviLatLng> points = new ArrayList<>();
        points.add(from.get(0));
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(to.get(0));
        route = points;
        wayPointCount = points.size() - 2;
        routeId++;
        for (AMapNaviListener listener : listeners) {
            listener.onCalculateRouteSuccess(new int[]{routeId});
        }
        if (step >= 0) {
            step = 0;
            for (AMapNaviListener listener : listeners) {
                listener.onNaviRouteNotify(new AMapNaviRouteNotifyData(NOTIFY_ROUTE_CHANGED, "new route " + routeId));
            }
        }
        return true;
    }

    /**
     * naviType only reaches onStartNavi here: every run walks the route on the timer. The SDK's
     * GPS navigation follows real location fixes instead.
     */
    public boolean startNavi(int naviType) {
        if (route == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        for (AMapNaviListener listener : listeners) {
            listener.onGpsOpenStatus(gpsOpen);
            listener.onStartNavi(naviType);
        }
        handler.removeCallbacks(walk);
        step = 0;
        handler.postDelayed(walk, STEP_MILLIS);
        return true;
    }

    public void stopNavi() {
        handler.removeCallbacks(walk);
        step = -1;
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        synchronized (AMapNavi.class) {
            instance = null;
        }
    }

    private final Runnable walk = new Runnable() {
        @Override
        public void run() {
            step++;
            float[] result = new float[1];
            double left = 0;
            for (int i = step; i < route.size() - 1; i++) {
                NaviLatLng a = route.get(i);
                NaviLatLng b = route.get(i + 1);
                Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
                left += result[0];
            }
            boolean arrived = step == route.size() - 1;
            for (AMapNaviListener listener : listeners) {
                listener.onNaviInfoUpdate(new NaviInfo((int) left, (int) (left / SPEED)));
                listener.onGetNavigationText("距离终点还有" + (int) left + "米");
                if (step <= wayPointCount) {
                    listener.onArrivedWayPoint(step - 1);
                }
                if (arrived) {
                    listener.onArriveDestination();
                }
            }
            if (arrived) {
                step = -1;
            } else {
                handler.postDelayed(this, STEP_MILLIS);
            }
        }
    };
}
