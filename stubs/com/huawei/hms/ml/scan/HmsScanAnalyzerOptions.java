/*
 * Stand-in for the Huawei scan kit's analyzer options (the kit is not served); the stand-in scan
 * screen takes any code.
 */
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
}
