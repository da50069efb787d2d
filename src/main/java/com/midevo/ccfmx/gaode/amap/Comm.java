/*
 * Copies the remaining distance and time of a navigation update, or the type and reason of a route
 * notice, into new JSON objects.
 */
package com.midevo.ccfmx.gaode.amap;

import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.NaviInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the navigation engine's reports into JSON, keyed by the names of their getters.
 */
public class Comm {

    public static JSONObject NaviInfoToJSONObject(NaviInfo naviInfo) {
        JSONObject json = new JSONObject();
        try {
            // The keys become the JSON names, so a guidance update serialises like
            // {"PathRetainDistance":1110,"PathRetainTime":66}.
            json.put("PathRetainDistance", naviInfo.getPathRetainDistance());
            json.put("PathRetainTime", naviInfo.getPathRetainTime());
        } catch (JSONException e) {
            // A failed put is only printed; the object is still returned with whatever keys were
            // added before it.
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject AMapNaviRouteNotifyDataToJSONObject(AMapNaviRouteNotifyData notifyData) {
        JSONObject json = new JSONObject();
        try {
            json.put("NotifyType", notifyData.getNotifyType());
            json.put("Reason", notifyData.getReason());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
