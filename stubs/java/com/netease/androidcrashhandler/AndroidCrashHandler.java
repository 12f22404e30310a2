// Stand-in for NetEase's crash handler SDK, which no registry serves. It catches uncaught exceptions,
// reports each crash with its stack trace through MyNetworkUtils, whose server is an outbox folder,
// and hands the exception on to the handler that was there before.
package com.netease.androidcrashhandler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class AndroidCrashHandler {
    private static final AndroidCrashHandler sInstance = new AndroidCrashHandler();

    private final MyNetworkUtils mNetworkUtils = new MyNetworkUtils();
    private MyCrashCallBack mCallBack;
    private Context mContext;
    private String mCrashIdentity = "";
    private Thread.UncaughtExceptionHandler mPrevious;
    private final Thread.UncaughtExceptionHandler mHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            handleCrash(error);
            if (mPrevious != null)
                mPrevious.uncaughtException(thread, error);
        }
    };

    public static AndroidCrashHandler getInstance() {
        return sInstance;
    }

    public MyNetworkUtils getNetworkUtils() {
        return mNetworkUtils;
    }

    public void setCallBack(MyCrashCallBack callBack) {
        mCallBack = callBack;
    }

    public void setResVersion(String version) {
        mNetworkUtils.getDefaultPostEntity().setParam("res_version", version);
    }

    public String getCrashIdentity() {
        return mCrashIdentity;
    }

    Context getContext() {
        return mContext;
    }

    /**
     * Installs the handler once; a later call only takes the new activity's context.
     */
    public synchronized void startCrashHandle(Activity activity) {
        mContext = activity.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != mHandler) {
            mPrevious = current;
            Thread.setDefaultUncaughtExceptionHandler(mHandler);
        }
    }

    private synchronized void handleCrash(Throwable error) {
        mCrashIdentity = UUID.randomUUID().toString();
        if (mCallBack != null)
            mCallBack.crashCallBack();
        MyPostEntity report = new MyPostEntity(mNetworkUtils.getDefaultPostEntity());
        report.setParam("identify", mCrashIdentity);
        report.setParam("error_type", "CRASH");
        report.setFile(Log.getStackTraceString(error), mCrashIdentity + ".trace", "text/plain");
        mNetworkUtils.post(report);
    }
}
