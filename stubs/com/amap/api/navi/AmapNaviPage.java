/*
 * Stand-in for the AMap navigation SDK's route page launcher (the SDK is not served): opens
 * RoutePageActivity with the points and settings given.
 */
package com.amap.api.navi;

import android.content.Context;
import android.content.Intent;

import com.amap.api.maps.model.Poi;

import java.util.ArrayList;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    /**
     * callback is never called in this stub, unlike the SDK, which reports navigation events to
     * it.
     */
    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        Intent intent = new Intent(context, RoutePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(RoutePageActivity.START, params.start);
        if (params.wayPoints != null) {
            intent.putParcelableArrayListExtra(RoutePageActivity.WAY_POINTS, new ArrayList<Poi>(params.wayPoints));
        }
        intent.putExtra(RoutePageActivity.END, params.end);
        intent.putExtra(RoutePageActivity.PAGE_TYPE, params.pageType.name());
        intent.putExtra(RoutePageActivity.INNER_VOICE, params.useInnerVoice);
        context.startActivity(intent);
    }
}
