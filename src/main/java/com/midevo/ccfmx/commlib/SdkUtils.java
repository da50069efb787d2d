/*
 * Formats epoch milliseconds as text with a caller-supplied pattern.
 */
package com.midevo.ccfmx.commlib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SdkUtils {

    /**
     * Formats a time in milliseconds since the epoch with the given pattern, in the device's time
     * zone.
     */
    public static String formatUTC(long time, String pattern) {
        // A new formatter per call shares no formatter state between threads; Locale.CHINA only
        // affects locale-dependent pattern letters such as month or weekday names.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
