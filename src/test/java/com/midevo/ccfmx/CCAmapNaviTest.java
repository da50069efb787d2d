/*
 * Exercises CCAmapNavi under Robolectric: route calculation from JSON, simulated guidance advanced
 * by the main looper clock, route notices, shutdown, bad input, and the route page opened with
 * given points. A listener records each callback as a string in events, so each test compares one
 * ordered list.
 */
package com.midevo.ccfmx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.navi.RoutePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CCAmapNaviTest {
    /**
     * Points are objects with Lat and Lng; start, end and way points are lists, and strategy is a
     * number.
     */
    private static final String ROUTE = "{\"startPoints\":[{\"Lat\":39.90,\"Lng\":116.40}],"
            + "\"endPoints\":[{\"Lat\":39.92,\"Lng\":116.40}],\"wayPoints\":[{\"Lat\":39.91,\"Lng\":116.40}],\"strategy\":0}";
    /**
     * An empty startPoints list asks for a route from the current location.
     */
    private static final String FROM_HERE = "{\"startPoints\":[],\"endPoints\":[{\"Lat\":39.91,\"Lng\":116.40}],"
            + "\"wayPoints\":[],\"strategy\":0}";

    private final List<String> events = new ArrayList<>();
    private Application application;
    private CCAmapNavi navi;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        navi = new CCAmapNavi(application);
        navi.setListener(new CCAmapNavi.Listener() {
            public void onInitNaviSuccess() { events.add("init"); }
            public void onInitNaviFailure() { events.add("init failed"); }
            public void onCalculateRouteSuccess() { events.add("route"); }
            public void onNaviRouteNotify(String RouteNotifyData) { events.add("notify " + RouteNotifyData); }
            public void onNaviInfoUpdate(String NaviInfo) { events.add("info " + NaviInfo); }
            public void onGetNavigationText(String Text) { events.add("text " + Text); }
            public void onArriveDestination() { events.add("arrived"); }
            public void onArrivedWayPoint(int wayID) { events.add("way point " + wayID); }
            public void onGpsOpenStatus(boolean enabled) { events.add("gps " + enabled); }
        });
    }

    @After
    public void tearDown() {
        // Destroying after each test ends any guidance that would otherwise keep posting events.
        navi.destroy();
    }

    private void knownLocation(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Feeds a GPS location through the shadow LocationManager so later calls can read a
        // current position.
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    private static void walk() {
        // Moves the main looper's clock ten seconds, running whatever guidance steps were
        // scheduled in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void routesAreCalculatedFromGivenPointsOrFromHere() {
        navi.calculateDriveRoute(ROUTE);
        // Without a known location this call yields no event, so three calls produce only two
        // route events.
        navi.calculateDriveRoute(FROM_HERE);
        knownLocation(39.90, 116.40);
        navi.calculateDriveRoute(FROM_HERE);

        assertEquals(Arrays.asList("route", "route"), events);
    }

    @Test
    public void guidanceReportsEachStepToTheListener() {
        // With GPS disabled, starting guidance reports gps false before the first step.
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        navi.calculateDriveRoute(ROUTE);
        navi.startNavi(1);
        walk();

        // Guidance steps from 1110 metres and 66 seconds left, passes way point 0, and ends at
        // zero with arrival.
        assertEquals(Arrays.asList("route", "gps false",
                "info {\"PathRetainDistance\":1110,\"PathRetainTime\":66}", "text 距离终点还有1110米", "way point 0",
                "info {\"PathRetainDistance\":0,\"PathRetainTime\":0}", "text 距离终点还有0米", "arrived"), events);
    }

    @Test
    public void aNewRouteDuringGuidanceIsNotified() {
        navi.calculateDriveRoute(ROUTE);
        navi.startNavi(1);
        events.clear();
        // Recalculating while guiding reports the new route and then a route notice serialised as
        // JSON.
        navi.calculateDriveRoute(ROUTE);

        assertEquals(Arrays.asList("route", "notify {\"NotifyType\":1,\"Reason\":\"new route 2\"}"), events);
    }

    @Test
    public void stoppedOrDestroyedGuidanceSaysNoMore() {
        navi.calculateDriveRoute(ROUTE);
        navi.startNavi(1);
        navi.stopNavi();
        navi.startNavi(1);
        // After stop, restart and destroy, walking the clock yields nothing further.
        navi.destroy();
        events.clear();
        walk();
        // Calling the failure callback directly still reaches the listener after destroy.
        navi.onInitNaviFailure();

        assertEquals(Collections.singletonList("init failed"), events);
        // A fresh instance has no listener, so its route event is not recorded and the count stays
        // 1.
        navi = new CCAmapNavi(application);
        navi.calculateDriveRoute(ROUTE);
        assertEquals(1, events.size());
    }

    @Test
    public void badJsonIsPrintedNotThrown() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.err is swapped to capture the printed stack trace and restored in finally even if
        // the call throws.
        System.setErr(new PrintStream(printed));
        try {
            navi.calculateDriveRoute("{\"startPoints\":");
        } finally {
            System.setErr(err);
        }

        assertTrue(printed.toString().contains("JSONException"));
        // Malformed JSON produces no callback at all.
        assertTrue(events.isEmpty());
    }

    @Test
    public void eventsWithNoListenerAreDropped() {
        navi.setListener(null);
        navi.calculateDriveRoute(ROUTE);
        navi.startNavi(1);
        walk();
        navi.onInitNaviFailure();
        // With a null listener every event, including a null notice, is dropped without an
        // exception.
        navi.onNaviRouteNotify(null);

        assertTrue(events.isEmpty());
    }

    private String routePage() {
        // Starts the activity from the intent the navi fired and reads the first view of its
        // content, which lists the points and options it received.
        Intent intent = shadowOf(application).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(RoutePageActivity.class, intent).setup().get();
        return ((TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void routePageOpensWithThePointsGiven() {
        navi.ShowRouteActivity();
        // With no points the page shows start and end as -, ROUTE as the page and the inner voice
        // on by default.
        assertEquals("start: -\nend: -\npage: ROUTE\ninner voice: true", routePage());

        // Four arguments give the end point: longitude, latitude, name, page.
        navi.ShowRouteActivity("116.40", "39.92", "End", "NAVI");
        assertEquals("start: -\nend: End (39.92, 116.4)\npage: NAVI\ninner voice: true", routePage());

        navi.setUseInnerVoice(false);
        // Seven give start, then end, then page; setUseInnerVoice(false) made beforehand is
        // carried into the page.
        navi.ShowRouteActivity("116.40", "39.90", "Start", "116.40", "39.92", "End", "ROUTE");
        assertEquals("start: Start (39.9, 116.4)\nend: End (39.92, 116.4)\npage: ROUTE\ninner voice: false", routePage());

        // Triples run start, way points, end, then the page; an empty start position leaves only
        // the name, and a way point with empty coordinates (W2) is dropped, so W3 becomes way
        // point 2.
        navi.ShowRouteActivity("", "", "Here", "116.41", "39.91", "W1", "", "", "W2", "116.43", "39.93", "W3",
                "116.40", "39.92", "End", "NAVI");
        // Coordinates are shown latitude first and parsed as numbers, so 116.40 prints as 116.4.
        assertEquals("start: Here\nway point 1: W1 (39.91, 116.41)\nway point 2: W3 (39.93, 116.43)\n"
                + "end: End (39.92, 116.4)\npage: NAVI\ninner voice: false", routePage());
    }
}
