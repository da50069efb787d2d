/*
 * Wraps an AMap location client that is set up for continuous, high-accuracy, one-second updates
 * with reverse-geocoded addresses. Each successful fix is unpacked into separate fields and passed
 * to a registered callback, while failed fixes are only logged. The constructor builds the client,
 * applies the default option and attaches the listener. The caller then uses startLocation and
 * stopLocation. destroyLocation must come last, because it nulls the client that the other two
 * methods use.
 */
package com.midevo.ccfmx;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.midevo.ccfmx.commlib.SdkUtils;
import com.midevo.ccfmx.gaode.amap.Listener;
import com.midevo.ccfmx.gaode.amap.utils.Util;

public class CCAMap {

    /**
     * The listener reads this field on every update, so it can be set before or after starting;
     * while it is null, successful fixes are dropped.
     */
    private  Listener.LocationChangedCallbackListener locationChangedCallbackListener = null;

    public void SetLocationChangedCallbackListener(Listener.LocationChangedCallbackListener value){
        this.locationChangedCallbackListener = value;
    }


    private Context context=null;
    /**
     * Construction only prepares the client; no updates arrive until startLocation is called.
     */
    public CCAMap(Context context) {
        this.context = context;

        initLocation(context);
    }


    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * getDefaultOption mutates and returns this single instance, so locationOption ends up
     * referring to the same object.
     */
    private AMapLocationClientOption mOption = new AMapLocationClientOption();

    private AMapLocationClientOption getDefaultOption(){


        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(true);//设置gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(1000);//设置定位间隔为1秒

        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        mOption.setOnceLocation(false);//设置为持续定位
        mOption.setOnceLocationLatest(false);//设置不等待wifi刷新
        // This setter is static, so it applies to every AMapLocationClientOption in the process,
        // not only mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP

        mOption.setSensorEnable(true);//设置使用传感器
        mOption.setWifiScan(true); //设置开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置使用缓存定位
        return mOption;

    }

    private AMapLocationListener locationListener = new AMapLocationListener() {//异步获取定位结果

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {


            // These defaults remain when amapLocation is null, so the failure log then reports
            // code 0 with null info.
            int ErrorCode = 0;
            String ErrorInfo = null;
            String LocationDetail = null;

            if (amapLocation != null) {

                ErrorCode = amapLocation.getErrorCode();
                ErrorInfo = amapLocation.getErrorInfo();
                LocationDetail = amapLocation.getLocationDetail();

            }

                // A fix counts as successful only if the result is non-null and its error code is
                // zero; anything else goes to the log branch.
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    // 定位成功回调信息，设置相关消息

                    if (locationChangedCallbackListener != null){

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


                        // getTime is turned into a text timestamp using the pattern given here.
                        String LocationTime = SdkUtils.formatUTC(amapLocation.getTime(), "yyyy-MM-dd HH:mm:ss");

                        boolean isWifiAble = amapLocation.getLocationQualityReport().isWifiAble();
                        // The boolean is sent alongside a display string meaning on or off.
                        String wifiAbleString = (amapLocation.getLocationQualityReport().isWifiAble()? "开启":"关闭");


                        int GPSStatus = amapLocation.getLocationQualityReport().getGPSStatus();
                        // The raw GPS status code is passed along with the readable text that Util
                        // derives from the same code.
                        String GPSStatusString = Util.getGPSStatusString(amapLocation.getLocationQualityReport().getGPSStatus());



                        // The arguments are positional, so this order must match the callback's
                        // parameter list exactly.
                        locationChangedCallbackListener.OnLocationChangedCallback(ErrorCode, ErrorInfo,LocationDetail,
                                LocationType,Longitude,Latitude,Altitude,Accuracy,Provider,Speed,Bearing,Satellites,Country,Province,
                                City,CityCode,District,AdCode,Address,PoiName,LocationTime,isWifiAble,wifiAbleString,GPSStatus,GPSStatusString);

                    }


                } else {
                    //定位失败
                    String errText = "定位失败," + ErrorCode+ ": " + ErrorInfo;

                    // The registered callback is not notified of failures; they appear only in the
                    // log under this tag.
                    Log.e("AmapErr",errText);
                }
            }
    };



    private void initLocation(Context context){
        //初始化client
        locationClient = new AMapLocationClient(context);
        // The option is applied before the listener is attached, and both are set before any
        // start.
        locationOption = getDefaultOption();
        //设置定位参数
		locationClient.setLocationOption(locationOption);
        // 设置定位监听
		locationClient.setLocationListener(locationListener);

    }

    public void startLocation(){

        locationClient.startLocation();

    }

    public void stopLocation(){
        locationClient.stopLocation();
    }

    public void destroyLocation(){
        // The null check makes repeated calls harmless; once this runs, the client cannot be
        // restarted without a new instance.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }


}
