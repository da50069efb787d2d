/*
 * Stand-in for the Huawei scan kit's ScanUtil (the kit is not served): opens the stand-in scan
 * screen for result.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    /**
     * Options are ignored here; the kit uses them to limit which formats decode.
     */
    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        activity.startActivityForResult(new Intent(activity, ScanActivity.class), requestCode);
    }
}
