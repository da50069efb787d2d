/*
 * Drives a CCAMapView inside a Robolectric activity and checks what reaches the AMap SDK:
 * lifecycle forwarding, UI settings, the blue location dot, markers, ground overlays, screenshots,
 * the moving car along a track, taps and reverse geocoding. Overlays are read back from the SDK's
 * private overlay layer by reflection, and icon colours are checked on solid test bitmaps. Every
 * test starts from a created and resumed map view and a pinned time zone, and callback tests
 * collect delivered values in got.
 */
package com.midevo.ccfmx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.interfaces.IGlOverlayLayer;
import com.amap.api.maps.model.BaseOverlay;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;
import com.midevo.ccfmx.gaode.amap.CCAMapLatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CCAMapViewTest {
    /**
     * Saved so tearDown can restore the machine's zone after setUp replaces it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final List<Object> got = new ArrayList<>();
    private Activity activity;
    private CCAMapView view;

    @Before
    public void setUp() {
        // Location times are formatted in the default zone; Asia/Shanghai matches the time string
        // in Fixes.VALUES.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CCAMapView(activity);
        // The view is attached and given its activity before the lifecycle calls, in the order a
        // host activity would make them; onCreate with a null bundle starts from no saved state.
        activity.setContentView(view);
        view.setSharedActivity(activity);
        view.AMapView_onCreate(null);
        view.AMapView_onResume();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The overlays of one kind that the map SDK keeps on its Java side. */
    @SuppressWarnings("unchecked")
    private <T> List<T> overlays(Class<T> kind) throws Exception {
        // Walks from the AMap to its private delegate and then to the overlay layer; both field
        // names are matched literally, so if either is absent the lookup throws
        // NoSuchFieldException.
        Field delegate = AMap.class.getDeclaredField("mapDelegate");
        delegate.setAccessible(true);
        IGlOverlayLayer layer = ((IAMapDelegate) delegate.get(view.getMap())).getGlOverlayLayer();
        // The layer keeps all overlays in a string-keyed map held by the field h.
        Field all = layer.getClass().getDeclaredField("h");
        all.setAccessible(true);
        List<T> found = new ArrayList<>();
        // Iteration follows that map's own order, so callers sort the results or only take the
        // first match.
        for (BaseOverlay overlay : ((Map<String, BaseOverlay>) all.get(layer)).values()) {
            // Markers whose position is null are left out, so only placed markers are counted;
            // passing BaseOverlay returns every other overlay.
            if (kind.isInstance(overlay) && !(overlay instanceof Marker && ((Marker) overlay).getPosition() == null)) {
                found.add(kind.cast(overlay));
            }
        }
        return found;
    }

    private static Bitmap bitmap(int color) {
        // A solid 8 by 8 image, so any sampled pixel shows the colour even after the SDK copies
        // the icon.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static int centre(Bitmap bitmap) {
        // Samples the middle pixel, (4, 4) for the 8 by 8 bitmaps made here.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void lifecycleIsForwardedToTheMap() {
        view.AMapView_onPause();
        Bundle state = new Bundle();
        // Saving after pause must write map state into the bundle; an empty bundle means the call
        // was not forwarded.
        view.AMapView_onSaveInstanceState(state);
        view.AMapView_onDestroy();

        assertFalse(state.isEmpty());
    }

    @Test
    public void mapSettingsReachTheMap() {
        view.setCompassEnabled(true);
        view.setScaleControlsEnabled(true);
        view.hideLogo();
        view.setMyLocationButtonEnabled(false);
        // Zoom, language and camera position are applied but only checked for not throwing; the UI
        // flags and map type are read back.
        view.Zoom(15f);
        view.setMapLanguage(AMap.ENGLISH);
        view.setMapType(AMap.MAP_TYPE_SATELLITE);
        view.moveCamera(116.397, 39.908, 15f, 30f, 45f);

        UiSettings settings = view.getMap().getUiSettings();
        assertTrue(settings.isCompassEnabled());
        assertTrue(settings.isScaleControlsEnabled());
        // After hideLogo the logo position reads 0.
        assertEquals(0, settings.getLogoPosition());
        assertFalse(settings.isMyLocationButtonEnabled());
        assertEquals(AMap.MAP_TYPE_SATELLITE, view.getMap().getMapType());
    }

    @Test
    public void myLocationRunsAFixToTheBlueDotAndTheCallback() {
        Fixes.Recorder recorder = new Fixes.Recorder();
        // The setter name is spelled Ser and must be called as it stands.
        view.SerLocationChangedCallbackListener(recorder);
        view.SetMyLocationEnabled(true);
        // The view itself acts as the location listener, so calling onLocationChanged feeds both
        // the recorder and the blue dot, which then reports latitude 39.908.
        view.onLocationChanged(Fixes.fix(0));

        assertEquals(Collections.singletonList(Fixes.VALUES), recorder.calls);
        assertEquals(39.908, view.getMap().getMyLocation().getLatitude(), 1e-9);

        // The style is fetched once before the changes below, so the icon and visibility changes
        // must land on this same style object to be seen.
        MyLocationStyle style = view.getMap().getMyLocationStyle();
        view.ShowMyLocation(bitmap(Color.GREEN));
        assertEquals(Color.GREEN, centre(style.getMyLocationIcon().getBitmap()));
        view.hideMyLocation();
        assertFalse(style.isMyLocationShowing());
        // The float overload shows the dot again, with a hue rather than a bitmap icon.
        view.ShowMyLocation(120f);
        assertTrue(style.isMyLocationShowing());
        view.setMyLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW);
        assertEquals(MyLocationStyle.LOCATION_TYPE_FOLLOW, view.getMap().getMyLocationStyle().getMyLocationType());

        // Once disabled, a further location reaches no callback, leaving exactly one recorded
        // call.
        view.SetMyLocationEnabled(false);
        view.onLocationChanged(Fixes.fix(0));
        assertEquals(1, recorder.calls.size());
    }

    @Test
    public void fourMarkerFormsKeepPositionTitleSnippetAndIcon() throws Exception {
        // Four overloads: hue or bitmap icon, each with or without title and snippet; arguments go
        // longitude before latitude.
        view.addMarker(116.1, 39.1, false, 0f);
        view.addMarker(116.2, 39.2, true, bitmap(Color.BLUE));
        view.addMarker(116.3, 39.3, "a", "first", false, 60f, true);
        view.addMarker(116.4, 39.4, "b", "second", false, bitmap(Color.YELLOW), false);

        List<String> found = new ArrayList<>();
        for (Marker marker : overlays(Marker.class)) {
            // Each marker becomes one comparable string of position, title, snippet and
            // draggability; markers added without text report null title and snippet.
            found.add(marker.getPosition().longitude + "," + marker.getPosition().latitude + ","
                    + marker.getTitle() + "," + marker.getSnippet() + "," + marker.isDraggable());
        }
        // Sorting removes the dependence on the overlay map's order.
        Collections.sort(found);
        assertEquals(Arrays.asList("116.1,39.1,null,null,false", "116.2,39.2,null,null,true",
                "116.3,39.3,a,first,false", "116.4,39.4,b,second,false"), found);
        // Hue icons come from the SDK's own assets, which a host app merges; bitmap icons are checked.
        List<Integer> colours = new ArrayList<>();
        for (Marker marker : overlays(Marker.class)) {
            // Markers with no bitmap icon are skipped, so only the two bitmap markers contribute
            // colours, and containsAll tolerates any extra entries.
            if (!marker.getIcons().isEmpty()) {
                colours.add(centre(marker.getIcons().get(0).getBitmap()));
            }
        }
        assertTrue(colours.containsAll(Arrays.asList(Color.BLUE, Color.YELLOW)));
    }

    @Test
    public void groundOverlayIsPlacedAroundThePointAndClearedWithTheMarkers() throws Exception {
        view.addMarker(116.4, 39.9, false, 0f);
        // The marker added first lets the Clear call below show that both kinds of overlay are
        // removed.
        view.addOverlayToMap(121.47, 31.23, bitmap(Color.RED));

        GroundOverlay overlay = overlays(GroundOverlay.class).get(0);
        // The bounds sit just around the given point: 31.23 - 31.227726 = 0.002274 degrees to its
        // south and 121.471977 - 121.47 = 0.001977 degrees to its east, drawn at 0.1 transparency.
        assertEquals(0.1f, overlay.getTransparency(), 1e-6);
        assertEquals(31.227726, overlay.getBounds().southwest.latitude, 1e-9);
        assertEquals(121.471977, overlay.getBounds().northeast.longitude, 1e-9);

        view.Clear();
        // Clear leaves no overlay of any kind, since BaseOverlay matches all of them.
        assertTrue(overlays(BaseOverlay.class).isEmpty());
    }

    @Test
    public void screenshotReachesTheCallbackAndANullOneIsDropped() {
        // got::add serves as the screenshot callback, collecting each bitmap delivered.
        view.SetMapScreenShotCallbackListener(got::add);
        view.getMapScreenShot();
        Bitmap shot = bitmap(Color.WHITE);
        // A null screenshot is dropped before the callback, so only the real bitmap appears, once.
        view.onMapScreenShot(null);
        view.onMapScreenShot(shot);

        assertEquals(Collections.singletonList(shot), got);
    }

    @Test
    public void carMovesAlongTheTrackShowingTheDistanceLeft() throws Exception {
        // The first step is one metre of a ten-kilometre track south-west, so the car leaves it at once.
        view.addPolylineInPlayGround(Arrays.asList(new CCAMapLatLng(39.99, 116.49),
                new CCAMapLatLng(39.98999, 116.48999), new CCAMapLatLng(39.90, 116.40)));
        // The track keeps all three points and is drawn with a custom texture whose centre is
        // 0xFF1E88E5.
        Polyline track = overlays(Polyline.class).get(0);
        assertEquals(3, track.getPoints().size());
        assertEquals(0xFF1E88E5, centre(track.getOptions().getCustomTexture().getBitmap()));

        // startMove places the car marker, the only marker on the map, with an icon whose centre
        // is 0xFFE53935.
        view.startMove();
        Marker car = overlays(Marker.class).get(0);
        assertEquals(0xFFE53935, centre(car.getIcons().get(0).getBitmap()));
        // Building the info window creates the title view, which is null until then.
        view.infoWindowAdapter.getInfoWindow(car);
        // Polls up to 250 times 20 ms, about five seconds, idling the main looper so the move's
        // posted updates run, until the title gets text.
        for (int i = 0; i < 250 && view.title.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The remaining distance must be five digits starting with 1, that is 10000 to 19999
        // metres.
        assertTrue(view.title.getText().toString().matches("距离终点还有： 1\\d{4}米"));

        // The camera frames every track, whatever its direction or length.
        view.addPolylineInPlayGround(Collections.singletonList(new CCAMapLatLng(39.90, 116.40)));
        // Neither the south-west track nor the single-point one may log anything under the
        // LatLngBounds tag.
        assertTrue(ShadowLog.getLogsForTag("LatLngBounds").isEmpty());
    }

    @Test
    public void startMoveBeforeATrackDoesNothing() throws Exception {
        // With no track, startMove adds no car and never builds the info window, so title stays
        // null.
        view.startMove();

        assertTrue(overlays(Marker.class).isEmpty());
        assertNull(view.title);
    }

    @Test
    public void markerTapJumpsTheMarkerAndReportsIt() {
        // Collects longitude, latitude, title and snippet in callback order.
        view.SetMarkerClickCallbackListener((lng, lat, title, snippet) -> got.addAll(Arrays.asList(lng, lat, title, snippet)));
        LatLng at = new LatLng(39.9, 116.4);
        Marker marker = view.getMap().addMarker(new MarkerOptions().position(at).title("a").snippet("b"));

        // The tap is consumed (true) and reported longitude first, although LatLng takes latitude
        // first.
        assertTrue(view.onMarkerClick(marker));
        assertEquals(Arrays.<Object>asList(116.4, 39.9, "a", "b"), got);
        // The jump animation runs on the main looper, so the looper is idled before the marker is
        // seen to have moved.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(at, marker.getPosition());
    }

    @Test
    public void markerTapWithoutJumpLeavesTheMarker() {
        view.SetMarkerClickWithJumpPoint(false);
        LatLng at = new LatLng(39.9, 116.4);
        Marker marker = view.getMap().addMarker(new MarkerOptions().position(at));

        view.onMarkerClick(marker);
        shadowOf(Looper.getMainLooper()).idle();
        // With the jump off, the marker keeps the very LatLng instance it was given.
        assertSame(at, marker.getPosition());
    }

    @Test
    public void mapTapReportsThePoint() {
        view.SetMapClickCallbackListener((lng, lat) -> got.addAll(Arrays.asList(lng, lat)));
        // Map taps are reported longitude first, as marker taps are.
        view.onMapClick(new LatLng(39.9, 116.4));

        assertEquals(Arrays.<Object>asList(116.4, 39.9), got);
    }

    /** The geocoding service, knowing one place. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Only the exact coordinate pair used below resolves; every other point gets an empty
            // list.
            if (latitude != 39.908 || longitude != 116.397) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "北京市东城区东长安街");
            return Collections.singletonList(address);
        }
    }

    /**
     * The Geocoder shadow applies to this test only.
     */
    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void addressOfAPointReachesTheListener() {
        // CCAMapLatLng takes latitude first, matching the shadow's check, and got::add receives
        // the first address line.
        view.getAddress(new CCAMapLatLng(39.908, 116.397), got::add);
        // An unknown point still calls the listener, with an empty string.
        view.getAddress(new CCAMapLatLng(10, 20), got::add);

        assertEquals(Arrays.<Object>asList("北京市东城区东长安街", ""), got);
    }
}
