/*
 * Stand-in for the AMap navigation SDK's route page parameters (the SDK is not served).
 */
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
    final Poi start;
    final List<Poi> wayPoints;
    final Poi end;
    final AmapPageType pageType;
    boolean useInnerVoice;

    public AmapNaviParams(Poi start) {
        this(start, null, null, AmapNaviType.DRIVER, AmapPageType.ROUTE);
    }

    /**
     * The stub drops naviType, whereas the SDK's params carry the travel mode to the route page.
     */
    public AmapNaviParams(Poi start, List<Poi> wayPoints, Poi end, AmapNaviType naviType, AmapPageType pageType) {
        this.start = start;
        this.wayPoints = wayPoints;
        this.end = end;
        this.pageType = pageType;
    }

    public void setUseInnerVoice(boolean useInnerVoice) {
        this.useInnerVoice = useInnerVoice;
    }
}
