/*
 * Maps a GPS status code from the location quality report to a fixed Chinese message for display.
 */
package com.midevo.ccfmx.gaode.amap.utils;

public class Util {

    /**
     * The display text of a location quality report's GPS status.
     */
    public static String getGPSStatusString(int statusCode) {
        // Starts empty so any code outside 0 to 4 returns an empty string, never null; code 2, the
        // status of a switched-off GPS, returns the third message.
        String str = "";
        switch (statusCode) {
            case 0:
                str = "GPS状态正常";
                break;
            case 1:
                str = "手机中没有GPS Provider，无法进行GPS定位";
                break;
            case 2:
                str = "GPS关闭，建议开启GPS，提高定位质量";
                break;
            case 3:
                str = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
                break;
            case 4:
                str = "没有GPS定位权限，建议开启gps定位权限";
                break;
        }
        return str;
    }
}
