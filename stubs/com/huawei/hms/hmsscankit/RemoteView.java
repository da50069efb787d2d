/*
 * Stand-in for the Huawei scan kit's RemoteView (the kit is not served): the type of
 * CCHuaweiScanner's unused custom scan view field.
 */
package com.huawei.hms.hmsscankit;

public class RemoteView {
}
