/*
 * Checks that CCAMap forwards each successful location from its SDK listener to the registered
 * callback as 25 flat values, and that failed ones are only logged. The SDK listener is pulled out
 * by reflection and fed Fixes objects directly, so no real positioning runs.
 */
package com.midevo.ccfmx;

import android.util.Log;

import com.amap.api.location.AMapLocationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CCAMapTest {
    private final TimeZone zone = TimeZone.getDefault();
    private CCAMap map;
    private final Fixes.Recorder recorder = new Fixes.Recorder();

    @Before
    public void setUp() {
        // The callback's time string is formatted in the default zone, so the zone is pinned here
        // and restored afterwards to keep the time string in VALUES valid on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        map = new CCAMap(RuntimeEnvironment.getApplication());
        map.SetLocationChangedCallbackListener(recorder);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The listener that CCAMap registered with its location client, where the SDK delivers fixes. */
    private AMapLocationListener sdkListener() throws Exception {
        // Reads the private field by its literal name; renaming it in CCAMap breaks every test
        // here.
        Field field = CCAMap.class.getDeclaredField("locationListener");
        field.setAccessible(true);
        return (AMapLocationListener) field.get(map);
    }

    @Test
    public void eachGoodFixReachesTheCallbackWithAllItsValues() throws Exception {
        map.startLocation();
        sdkListener().onLocationChanged(Fixes.fix(0));
        map.stopLocation();
        // Destroying twice after stopping must not throw.
        map.destroyLocation();
        map.destroyLocation();

        assertEquals(Collections.singletonList(Fixes.VALUES), recorder.calls);
    }

    @Test
    public void aFailedFixIsLoggedAndNotPassedOn() throws Exception {
        map.startLocation();
        // Error code 4 carries the error info "network error", which the log message must show
        // after the code.
        sdkListener().onLocationChanged(Fixes.fix(4));

        assertTrue(recorder.calls.isEmpty());
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("AmapErr").get(0);
        assertEquals(Log.ERROR, item.type);
        assertTrue(item.msg.startsWith("定位失败,4: network error"));
    }
}
