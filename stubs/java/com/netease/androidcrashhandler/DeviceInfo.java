// Stand-in for the crash SDK's device description, read from android.os.Build and the screen (see AndroidCrashHandler).
package com.netease.androidcrashhandler;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
    private static final DeviceInfo sInstance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return sInstance;
    }

    public Map<String, String> getDeviceInfo() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("model", Build.MODEL);
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        info.put("screen_width", String.valueOf(metrics.widthPixels));
        info.put("screen_height", String.valueOf(metrics.heightPixels));
        return info;
    }
}
