/*
 * Request codes for runtime permission requests; PluginCCLive uses the record-audio code both when
 * asking and when matching the result.
 */
package com.netease.neox;

public class RequestCode {
    public static final int PERMISSIONS_REQUEST_CAMERA = 0x00004852;
    public static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 0x00004801;
}
