/*
 * Stand-in for the AMap navigation SDK's route page (the SDK is not served): a plain page that
 * lists the start, the way points and the end with their coordinates, the page type and whether
 * inner voice is on.
 */
package com.amap.api.navi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.model.Poi;

import java.util.ArrayList;

public class RoutePageActivity extends Activity {
    static final String START = "start";
    static final String WAY_POINTS = "wayPoints";
    static final String END = "end";
    static final String PAGE_TYPE = "pageType";
    static final String INNER_VOICE = "innerVoice";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        StringBuilder text = new StringBuilder();
        text.append("start: ").append(describe(intent.<Poi>getParcelableExtra(START))).append('\n');
        ArrayList<Poi> wayPoints = intent.getParcelableArrayListExtra(WAY_POINTS);
        if (wayPoints != null) {
            for (int i = 0; i < wayPoints.size(); i++) {
                text.append("way point ").append(i + 1).append(": ").append(describe(wayPoints.get(i))).append('\n');
            }
        }
        text.append("end: ").append(describe(intent.<Poi>getParcelableExtra(END))).append('\n');
        text.append("page: ").append(intent.getStringExtra(PAGE_TYPE)).append('\n');
        text.append("inner voice: ").append(intent.getBooleanExtra(INNER_VOICE, false));
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }

    private static String describe(Poi poi) {
        if (poi == null) {
            return "-";
        }
        if (poi.getCoordinate() == null) {
            return poi.getName();
        }
        return poi.getName() + " (" + poi.getCoordinate().latitude + ", " + poi.getCoordinate().longitude + ")";
    }
}
