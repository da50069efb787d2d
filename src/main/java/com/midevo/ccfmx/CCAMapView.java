/*
 * Wraps an AMap TextureMapView in a single view that host code drives through plain method calls:
 * moving the camera, adding markers and image overlays, drawing a coloured track and animating a
 * car icon along it, taking screenshots, and showing the user's live location. The constructor
 * fetches the map and sets a normal map type at zoom 0. It then installs a my-location style with
 * this view as the LocationSource and registers itself for map and marker clicks. Events from the
 * map arrive in the listener methods below, which forward them to whichever Listener callbacks the
 * host has set. startMove depends on addPolylineInPlayGround having stored the track first. The
 * host must forward its activity lifecycle through the AMapView_on* methods.
 */
package com.midevo.ccfmx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.Projection;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.midevo.ccfmx.commlib.AssertsHelper;
import com.midevo.ccfmx.commlib.SdkUtils;
import com.midevo.ccfmx.gaode.amap.CCAMapLatLng;
import com.midevo.ccfmx.gaode.amap.Listener;
import com.midevo.ccfmx.gaode.amap.SensorEventHelper;
import com.midevo.ccfmx.gaode.amap.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own map-click, marker-click, screenshot, location-source and location listener. Each
 * map event therefore lands in one of this class's methods and is passed on only if the matching
 * callback field is non-null.
 */
public class CCAMapView extends TextureMapView
        implements View.OnClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnMapScreenShotListener, LocationSource, AMapLocationListener
{
    /**
     * Saved by the constructor and used later to create the location client and the Geocoder, and
     * to load the track texture and car icon from assets.
     */
    private Context context;

    //region 基本属性
    protected AMap aMap;
    //保存Activity的引用，后面用到Activity的操作可以用它
    private Activity SharedActivity;
    /**
     * Needed by startMove's move listener, which calls runOnUiThread on it. It must be set before
     * a smooth move starts, or the first distance update dereferences null.
     */
    public void setSharedActivity(Activity aValue){ SharedActivity = aValue; }

    /**
     * Fetches the map from getMap() only when aMap is still null. The constructor calls it first,
     * so aMap is non-null for the life of the view, and later calls just reuse it.
     */
    protected void CheckAMap(){
        if(aMap == null){ aMap =this.getMap(); }
    }

    public CCAMapView(Context context) {
        super(context);
        this.context = context;

        // Must run before the next lines and before CheckMyLocation, all of which dereference
        // aMap.
        CheckAMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(0F));

        CheckMyLocation();
        aMap.setOnMapClickListener(this);//对amap添加单击地图事件监听器
        aMap.setOnMarkerClickListener(this);
    }
    /**
     * These only forward to the TextureMapView lifecycle. The host has to call each one from the
     * matching activity callback for the map to create, draw, pause and release correctly.
     */
    public void AMapView_onCreate(Bundle savedInstanceState){ super.onCreate(savedInstanceState); }
    public void AMapView_onResume(){ super.onResume(); }
    public void AMapView_onPause(){ super.onPause(); }

    public void AMapView_onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); }
    public void AMapView_onDestroy() { super.onDestroy(); }
    //endregion 基本属性

    //region 地图操作
    public void setCompassEnabled(boolean compassEnabled){
        CheckAMap();
        aMap.getUiSettings().setCompassEnabled(compassEnabled);
    }

    public void setScaleControlsEnabled(boolean scaleControlsEnabled){
        CheckAMap();
        aMap.getUiSettings().setScaleControlsEnabled(scaleControlsEnabled);
    }

    /**
     * Moves the logo to the bottom-left corner and gives it a negative bottom margin of 50, which
     * pushes it below the visible edge of the map.
     */
    public void hideLogo(){
        CheckAMap();
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        aMap.getUiSettings().setLogoBottomMargin(-50);
    }

    /**
     * moveCamera jumps straight to the new zoom level without animation, unlike the animateCamera
     * calls used for the track.
     */
    public void Zoom(float zoomTo){
        CheckAMap();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomTo));
    }

    //endregion 地图操作

    //region 我的位置
    private MyLocationStyle myLocationStyle;
    public void setMyLocationButtonEnabled(boolean MyLocationButtonEnabled){
        CheckAMap();
        aMap.getUiSettings().setMyLocationButtonEnabled(MyLocationButtonEnabled);
    }

    /**
     * Builds the style only once, guarded by the null check. It asks for a fix every 1000 ms and
     * registers this view as the LocationSource, so the map calls activate and deactivate as the
     * location layer is turned on and off. Until showMyLocation(true) is applied, the style does
     * not start positioning.
     */
    private void CheckMyLocation(){
        if(myLocationStyle == null){
            myLocationStyle = new MyLocationStyle();
            myLocationStyle.interval(1000);
            aMap.setMyLocationStyle(myLocationStyle);//myLocationStyle.showMyLocation(true);执行之前不会启动定位
            aMap.setLocationSource(this);// 设置定位监听
            aMap.getUiSettings().setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示，非必需设置。
        }
    }

    /**
     * With this view as the LocationSource, passing true makes the map call activate(), which
     * starts the location client. Passing false leads to deactivate(), which stops and destroys
     * it.
     */
    public void SetMyLocationEnabled(boolean enabled){
        CheckAMap();
        aMap.setMyLocationEnabled(enabled);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
    }

    /**
     * The float is a hue handed to defaultMarker, giving the standard pin in that colour. The
     * Bitmap overload below uses the image as is.
     */
    public void ShowMyLocation(float markerIcon){
        CheckMyLocation();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.defaultMarker(markerIcon ));
        // showMyLocation returns the same style object, so the icon set on the line above is
        // applied together with the visibility flag.
        aMap.setMyLocationStyle(myLocationStyle.showMyLocation(true));
    }
    public void ShowMyLocation(Bitmap markerIcon){
        CheckMyLocation();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(markerIcon));
        aMap.setMyLocationStyle(myLocationStyle.showMyLocation(true));
    }
    public void showMyLocation(){
        CheckMyLocation();
        aMap.setMyLocationStyle(myLocationStyle.showMyLocation(true));
    }
    public void hideMyLocation(){
        CheckMyLocation();
        aMap.setMyLocationStyle(myLocationStyle.showMyLocation(false));
    }
    /**
     * Uses myLocationStyle without CheckMyLocation. This relies on the constructor having created
     * the style already.
     */
    public void setMyLocationType(int myLocationType){
        CheckAMap();
        aMap.setMyLocationStyle(myLocationStyle.myLocationType(myLocationType));           //设置定位蓝点的展现模式
    }

    private TextView mLocationErrText;
    //当前定位中心点
    private Circle mCircle;
    /**
     * Holds only the most recent overlay from addOverlayToMap. Each call replaces the reference,
     * while earlier overlays stay on the map until Clear().
     */
    private GroundOverlay groundoverlay;

    private SensorEventHelper mSensorHelper;
    /**
     * 首次定位标记。
     */
    private boolean mFirstFix = false;
    private Marker mLocMarker;//用于显示当前的位置

    private Listener.LocationChangedCallbackListener locationChangedCallbackListener = null;
    /**
     * Receives the decoded fields of each successful fix from onLocationChanged. A null value
     * means fixes still drive the blue dot but are not reported.
     */
    public void SerLocationChangedCallbackListener(Listener.LocationChangedCallbackListener value){
        locationChangedCallbackListener = value;
    }
    //endregion 我的位置

    //region 地图样式
    public void setMapLanguage(String mapLanguage){
        // Does inline the same lazy lookup that CheckAMap performs.
        if (aMap == null) {
            aMap =this.getMap();
        }
        aMap.setMapLanguage(mapLanguage);
    }

    public void setMapType(int mapType){
        CheckAMap();
        aMap.setMapType(mapType);

    }
    //endregion 地图样式

    private UiSettings mUiSettings;

    /**
     * Takes longitude before latitude, while LatLng takes latitude first. For example,
     * moveCamera(116.4, 39.9, 15, 0, 0) centres on LatLng(39.9, 116.4) at zoom 15, with no tilt
     * and north up.
     */
    public void moveCamera(double longitude, double latitude, float zoom, float tilt, float bearing){
        LatLng latlng =new LatLng(latitude, longitude);
        CheckAMap();
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, zoom, tilt, bearing)));
    }

    /**
     * Like the other overloads, this one takes longitude first and swaps the pair into LatLng. The
     * marker is not stored anywhere, so only Clear() removes it. The icon is set after the marker
     * is added rather than through the options.
     */
    public void addMarker(double longitude, double latitude, boolean draggable, float markerIcon){
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.draggable(draggable);
        Marker marker = aMap.addMarker(markerOptions);
        BitmapDescriptor des = BitmapDescriptorFactory.defaultMarker(markerIcon);
        marker.setIcon(des);
    }
    public void addMarker(double longitude, double latitude, boolean draggable, Bitmap markerIcon){
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.draggable(draggable);
        Marker marker = aMap.addMarker(markerOptions);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(markerIcon);
        marker.setIcon(des);
    }
    /**
     * Title and snippet stay on the marker, which is how onMarkerClick can later pass them to the
     * click callback. When showInfoWindow is true, the window opens at once.
     */
    public void addMarker(double longitude, double latitude, String title, String snippet, boolean draggable, float markerIcon, boolean showInfoWindow){
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.title(title).snippet(snippet);
        markerOptions.draggable(draggable);
        Marker marker = aMap.addMarker(markerOptions);
        BitmapDescriptor des = BitmapDescriptorFactory.defaultMarker(markerIcon);
        marker.setIcon(des);
        if(showInfoWindow){ marker.showInfoWindow(); }
    }
    public void addMarker(double longitude, double latitude, String title, String snippet, boolean draggable, Bitmap markerIcon, boolean showInfoWindow){
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.title(title).snippet(snippet);
        markerOptions.draggable(draggable);
        Marker marker = aMap.addMarker(markerOptions);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(markerIcon);
        marker.setIcon(des);
        if(showInfoWindow){ marker.showInfoWindow(); }
    }

    /**
     * Jumps the camera to zoom 18 on the point, then stretches the image over a box centred on it.
     * For latitude 39.9, the box runs from 39.897726 to 39.902274. A transparency of 0.1 leaves
     * the image 90% opaque.
     */
    public void addOverlayToMap(double longitude, double latitude, Bitmap overlayImage){
        CheckAMap();
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18));
        // The overlay covers 0.004548 degrees of latitude by 0.003954 of longitude around the point.
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(new LatLng(latitude - 0.002274, longitude - 0.001977))
                .include(new LatLng(latitude + 0.002274, longitude + 0.001977)).build();
        groundoverlay = aMap.addGroundOverlay(new GroundOverlayOptions()
                .anchor(0.5f, 0.5f)
                .transparency(0.1f)
                .image(BitmapDescriptorFactory.fromBitmap(overlayImage))
                .positionFromBounds(bounds));
    }

    /**
     * aMap.clear() removes every marker, polyline and overlay drawn on the map, including the
     * track and the location marker layer.
     */
    public void Clear(){
        CheckAMap();
        aMap.clear();
    }

    /**
     * Asynchronous: the image comes back later through onMapScreenShot(Bitmap), which hands it to
     * the screenshot callback.
     */
    public void getMapScreenShot(){ aMap.getMapScreenShot(this); }

    //region 信息窗
    LinearLayout infoWindowLayout;
    TextView title;
    TextView snippet;

    /**
     * Builds the layout once and hands the same view back for every marker. The marker argument is
     * not read, so the text views are never filled from the marker. The only text written to them
     * is set by startMove's move listener.
     */
    private View getInfoWindowView(Marker marker) {
        if (infoWindowLayout == null) {
            infoWindowLayout = new LinearLayout(getContext());
            infoWindowLayout.setOrientation(LinearLayout.VERTICAL);

            title = new TextView(getContext());
            snippet = new TextView(getContext());

            title.setTextColor(Color.BLACK);
            snippet.setTextColor(Color.BLACK);

            infoWindowLayout.addView(title);
            infoWindowLayout.addView(snippet);
        }
        return infoWindowLayout;
    }

    /**
     * Both hooks return the shared layout. The adapter is installed only in startMove, so after
     * that call every marker's info window shows this layout.
     */
    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            return getInfoWindowView(marker);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return getInfoWindowView(marker);
        }
    };
    //endregion 信息窗

    /**
     * 多颜色分段绘制Polyline
     */
    private Polyline mPolyline_SmoothMove;
    /**
     * The track as SDK points, built by addPolylineInPlayGround. startMove reads this same list
     * and modifies it in place.
     */
    private List<LatLng> mLatLngs_SmoothMove;
    /**
     * Converts each CCAMapLatLng to a LatLng in order and draws it as one 18-px polyline with the
     * asset texture and one colour per point. It then animates the camera to fit the whole track.
     */
    public void addPolylineInPlayGround(List<CCAMapLatLng> points){
        // 轨迹线
        mLatLngs_SmoothMove = new ArrayList<LatLng>();
        for(int i = 0; i < points.size(); i++){
            mLatLngs_SmoothMove.add(new LatLng(points.get(i).getLat(),points.get(i).getLng()));
        }
        // 存放每段颜色列表，表示对应到每段。
        List<Integer> colorList = new ArrayList<Integer>();
        // 存放多段拖动的折线的纹理信息列表，表示对应到每段
        List<BitmapDescriptor> bitmapDescriptors = new ArrayList<>();
        // 设置颜色值列表。
        int[] colors = {Color.GREEN, Color.YELLOW, Color.RED};
        // 存放自定义的纹理
        List<BitmapDescriptor> textureList = new ArrayList<>();
        // 需加载自定义的纹理资源
        textureList.add(BitmapDescriptorFactory.fromBitmap(AssertsHelper.getImageFromAssetsFile(context, "custtexture.png")));
        // 存放纹理索引
        List<Integer> texIndexList = new ArrayList<Integer>();
        texIndexList.add(0); texIndexList.add(1); texIndexList.add(2);
        Random random = new Random(); // 每段随机选择一种颜色
        for (int i = 0; i < mLatLngs_SmoothMove.size(); i++) {
            // Picks green, yellow or red independently for each point. For five points, colorList
            // gets five entries, and useGradient blends the line between neighbouring colours.
            colorList.add(colors[random.nextInt(colors.length)]);
            bitmapDescriptors.add(textureList.get(0));
        }
        mPolyline_SmoothMove = aMap.addPolyline(new PolylineOptions()
                .setCustomTexture(BitmapDescriptorFactory.fromBitmap(AssertsHelper.getImageFromAssetsFile(context, "custtexture.png")))
                .addAll(mLatLngs_SmoothMove)
                .colorValues(colorList)
                .useGradient(true)
                .width(18));
        // The bounds take in every point of the track. The camera keeps 100 px of padding.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : mLatLngs_SmoothMove) {
            builder.include(point);
        }
        LatLngBounds bounds = builder.build();

        // Padding of 100 px keeps the ends of the track away from the screen edge. startMove
        // refits the same bounds with 50 px.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,100));
    }

    public void startMove(){
        // Returns silently when no track has been drawn yet, since mLatLngs_SmoothMove would have
        // nothing to move along.
        if(mPolyline_SmoothMove == null){return;}

        /**
         * 设置平滑移动的图标
         */
        List<LatLng> points = mLatLngs_SmoothMove;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        LatLngBounds bounds = builder.build();
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));//将轨迹全视图显示在地图界面上。
        SmoothMoveMarker smoothMarker = new SmoothMoveMarker(aMap);
        // The car image is read from the assets folder each time startMove runs. Each call creates
        // a new SmoothMoveMarker.
        smoothMarker.setDescriptor(BitmapDescriptorFactory.fromBitmap(AssertsHelper.getImageFromAssetsFile(context, "icon_car.png")));
        // 取轨迹点的第一个点 作为平滑移动的启动
        LatLng drivePoint = points.get(0);
        // The start point is points[0], so the nearest track index found here is 0 and subList
        // covers the whole track. points is the mLatLngs_SmoothMove list itself, so set() and
        // subList act on that stored list.
        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(points, drivePoint);
        points.set(pair.first, drivePoint);
        List<LatLng> subList = points.subList(pair.first, points.size());
        // 设置滑动的轨迹坐标点
        smoothMarker.setPoints(subList);
        // 设置滑动的总时间
        smoothMarker.setTotalDuration(40);
        // 显示信息窗
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        // The adapter must be in place before this call so the car's window is the shared layout
        // that the move listener updates.
        smoothMarker.getMarker().showInfoWindow();

        // 设置移动的监听事件 返回距终点的距离
        smoothMarker.setMoveListener(new SmoothMoveMarker.MoveListener() {
            @Override
            public void move(final double distance) {
                // The update is posted through the activity so the TextView is written on the UI
                // thread. The distance is truncated, so 123.9 shows as "123米".
                SharedActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The layout exists only after the map has asked the adapter for a window,
                        // so an update that arrives earlier is skipped.
                        if (infoWindowLayout != null && title != null) {
                            title.setText("距离终点还有： " + (int) distance + "米");
                        }
                    }
                });

            }
        });
        // 开始滑动
        smoothMarker.startSmoothMove();
    }

    //region 截屏
    private Listener.MapScreenShotCallbackListener mapScreenShotCallbackListener = null;
    public void SetMapScreenShotCallbackListener(Listener.MapScreenShotCallbackListener value){
        mapScreenShotCallbackListener = value;
    }

    /**
     * Null bitmaps are dropped, and nothing is sent to the callback. Any exception thrown by the
     * callback is caught and printed rather than passed back to the map.
     */
    public void onMapScreenShot(Bitmap bitmap) {
        try{
            if(bitmap != null) {
                /**
                 * 在获取到地图截屏后，可以在onMapScreenshot(Bitmap bitmap)的回调中拿到截屏的bitmap，然后做保存图片SD卡等操作。
                 */
                if(mapScreenShotCallbackListener != null) {
                    mapScreenShotCallbackListener.OnMapScreenShotCallback(bitmap);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void onMapScreenShot(Bitmap bitmap, int status) {

    }
    //endregion 截屏

    //region 跳点功能
    private boolean MarkerClickWithJumpPoint = true;
    public boolean GetMarkerClickWithJumpPoint(){ return MarkerClickWithJumpPoint; }
    public void SetMarkerClickWithJumpPoint(boolean aValue){ MarkerClickWithJumpPoint = aValue; }

    private Listener.MarkerClickCallbackListener markerClickCallbackListener = null;
    public void SetMarkerClickCallbackListener(Listener.MarkerClickCallbackListener value){
        markerClickCallbackListener = value;
    }
    /**
     * 点标记的跳动方法，动画效果
     */
    private void jumpPoint(final Marker marker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj =aMap.getProjection();
        final LatLng markerLatlng = marker.getPosition();
        Point markerPoint = proj.toScreenLocation(markerLatlng);
        markerPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(markerPoint);
        final long duration = 1500;

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // The cast to float comes before the division, so 750 ms gives 0.5 rather than 0.
                // At t = 0 the marker sits at startLatLng, and at t = 1 it is back at its real
                // position.
                float t = interpolator.getInterpolation((float)elapsed / duration);
                double lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // Rescheduling stops once the curve reaches 1, which ends the animation with the
                // marker at its own position.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * 对Marker等overlay的点击事件监听。
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if(aMap != null)
        {
            if(MarkerClickWithJumpPoint){ jumpPoint(marker); }
            LatLng markerLatlng = marker.getPosition();

            if(markerClickCallbackListener != null) {
                // Reports the marker's real position, not the in-flight one, because jumpPoint
                // only changes the position in later frames. Longitude comes first, as in the
                // other callbacks.
                markerClickCallbackListener.OnMarkerClickCallback(markerLatlng.longitude, markerLatlng.latitude, marker.getTitle(), marker.getSnippet());
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {

    }
    //endregion 跳点功能

    //region 地图点击
    private Listener.MapClickCallbackListener mapClickCallbackListener = null;
    public void SetMapClickCallbackListener(Listener.MapClickCallbackListener value){
        mapClickCallbackListener = value;
    }

    @Override
    public void onMapClick(LatLng point) {  //对amap添加单击地图事件监听器
        if(mapClickCallbackListener != null){
            // Passes longitude before latitude, the same order used by the add and move methods.
            mapClickCallbackListener.OnMapClickCallback(point.longitude, point.latitude);
        }
    }
    //endregion 地图点击

    //region 获取实时定位
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption = null;
    private OnLocationChangedListener mListener;
    private final static int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private final static int FILL_COLOR = Color.argb(10, 0, 0, 180);

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(context);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setSensorEnable(true);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() { stopLocation(); }

    /**
     * Clears mListener first so no late fix is forwarded. It then stops and destroys the client
     * and drops the reference, so the next activate builds a fresh one.
     */
    public void stopLocation() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        int ErrorCode = 0;
        String ErrorInfo = null;
        String LocationDetail = null;

        if (amapLocation != null) {
            ErrorCode = amapLocation.getErrorCode();
            ErrorInfo = amapLocation.getErrorInfo();
            LocationDetail = amapLocation.getLocationDetail();
        }

        if (mListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                if (locationChangedCallbackListener != null) {
                    int LocationType = amapLocation.getLocationType();
                    double Longitude = amapLocation.getLongitude();
                    double Latitude = amapLocation.getLatitude();
                    double Altitude = amapLocation.getAltitude();
                    float Accuracy = amapLocation.getAccuracy();
                    String Provider = amapLocation.getProvider();
                    float Speed = amapLocation.getSpeed();
                    float Bearing = amapLocation.getBearing();
                    int Satellites = amapLocation.getSatellites();
                    String Country = amapLocation.getCountry();
                    String Province = amapLocation.getProvince();
                    String City = amapLocation.getCity();
                    String CityCode = amapLocation.getCityCode();
                    String District = amapLocation.getDistrict();
                    String AdCode = amapLocation.getAdCode();
                    String Address = amapLocation.getAddress();
                    String PoiName = amapLocation.getPoiName();
                    // The fix time is turned into a string in the given pattern before it is
                    // passed on.
                    String LocationTime = SdkUtils.formatUTC(amapLocation.getTime(), "yyyy-MM-dd HH:mm:ss");

                    // The quality report is read once for the boolean and again for the text, and
                    // the same is done for the GPS status.
                    boolean isWifiAble = amapLocation.getLocationQualityReport().isWifiAble();
                    String wifiAbleString = amapLocation.getLocationQualityReport().isWifiAble() ? "开启" : "关闭";
                    int GPSStatus = amapLocation.getLocationQualityReport().getGPSStatus();
                    String GPSStatusString = Util.getGPSStatusString(amapLocation.getLocationQualityReport().getGPSStatus());

                    locationChangedCallbackListener.OnLocationChangedCallback(ErrorCode, ErrorInfo, LocationDetail,
                            LocationType, Longitude, Latitude, Altitude, Accuracy, Provider, Speed, Bearing, Satellites,
                            Country, Province, City, CityCode, District, AdCode, Address, PoiName, LocationTime,
                            isWifiAble, wifiAbleString, GPSStatus, GPSStatusString);
                }
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * Reverse-geocodes the point with the system Geocoder; the listener gets "" when no address is
     * found.
     */
    public void getAddress(final CCAMapLatLng latLonPoint, Listener.GetAddressCallbackListener getAddressCallbackListener){
        String address = "";
        try {
            // Asks for at most one result. Geocoder.getFromLocation blocks, so this runs the
            // lookup on the caller's thread, and the callback fires once on that thread after it
            // returns. An IOException leaves the empty string in place.
            List<Address> addresses = new Geocoder(context).getFromLocation(latLonPoint.getLat(), latLonPoint.getLng(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        getAddressCallbackListener.OnGetAddressCallback(address);
    }
    //endregion 获取实时定位
}
