// Stand-in for the crash SDK's callback, called when a crash is caught, before the report is sent (see AndroidCrashHandler).
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
    void crashCallBack();
}
