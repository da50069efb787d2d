/*
 * Stand-in for the AMap navigation SDK's route page callback (the SDK is not served): what the
 * page asks of and tells its host beside the engine's events.
 */
package com.amap.api.navi;

import android.view.View;

/**
 * Lacks the SDK interface's engine callbacks, such as onArriveDestination.
 */
public interface INaviInfoCallback {
    View getCustomMiddleView();

    View getCustomNaviBottomView();

    View getCustomNaviView();

    void onMapTypeChanged(int type);

    void onStrategyChanged(int strategy);

    void onReCalculateRoute(int type);

    void onExitPage(int type);

    void onDayAndNightModeChanged(int mode);

    void onBroadcastModeChanged(int mode);

    void onScaleAutoChanged(boolean auto);

    void onNaviDirectionChanged(int direction);
}
