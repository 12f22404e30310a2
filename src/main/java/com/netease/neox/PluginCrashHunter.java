/*
 * Starts the crash handler when the activity is created and tags its default upload entity with
 * project and app-key string resources, using fallback values when they are absent. On a crash,
 * the callback asks native code for crash file paths and attaches each existing file to the
 * default entity under the crash identity. setParam and getParam read and change that same shared
 * default entity. postScriptError and postHunterMessage instead send new entities built from it.
 */
package com.netease.neox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.DeviceInfo;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;

import java.io.File;
import java.util.Map;

public class PluginCrashHunter implements IPlugin {

	@Override
	public String getName() {
		return "crashhunter";
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		MyNetworkUtils net = crashHandler.getNetworkUtils();
		MyPostEntity postdata = net.getDefaultPostEntity();
		//set game and appkey for crash analysis
		///////set game
		int resid = activity.getResources().getIdentifier("nxcrashhunter_project", "string", activity.getPackageName());
		String project;
		if (0==resid) {
			project="unknown";
		}else{
			project = activity.getString(resid);
		}
		///////set app key
		resid = activity.getResources().getIdentifier("nxcrashhunter_appkey", "string", activity.getPackageName());
		String key;
		if (0==resid) {
			key = "invalid";
		}else{
			key = activity.getString(resid);
		}
		Log.e("Start CrashHunter", "Game "+project+",  Key: "+key);
		postdata.setParam("project", project);
		postdata.setParam("appkey", key);
		crashHandler.setCallBack(new MyCrashCallBack() {
			@Override
			public void crashCallBack() {
				Log.e("crash", "cashCallback start.....");
				// Native code supplies the crash file paths; both null and empty results are
				// tolerated.
				String[] crashFiles = NativeOnCrash();
				StringBuilder log = new StringBuilder();
				// Paths are joined into one log line, each followed by ';', so two paths a and b
				// log as "a;b;".
				if (null!=crashFiles) {
					for (int i = 0; i<crashFiles.length; i++) {
						log.append(crashFiles[i]);
						log.append(';');
					}
				}
				Log.e("crash", log.toString());
				if(null!=crashFiles && crashFiles.length>0){
					String identity = AndroidCrashHandler.getInstance().getCrashIdentity();
					MyPostEntity pe = AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity();
					for (int i = 0; i<crashFiles.length; i++) {
						File file = new File(crashFiles[i]);
						// Paths that no longer exist are skipped. Each attached file is named
						// identity, underscore, file name, then ".other".
						if (file.exists()) {
							String name = identity+"_"+file.getName()+".other";
							pe.setFile(file,name,"text/plain");
						}
					}
				}
			}
		});
		// Handling starts only after the parameters and callback are in place.
		crashHandler.startCrashHandle(activity);
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasfocus) {
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onBackPressed(Activity activity) {
	}
	
	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	public void setGameVersion(String version) {
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		crashHandler.setResVersion(version);
	}
	
	public void setParam(String paramName, String value) {
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		MyNetworkUtils net = crashHandler.getNetworkUtils();
		MyPostEntity postdata = net.getDefaultPostEntity();
		// Writes to the shared default entity, so getParam reads the value back.
		postdata.setParam(paramName, value);
	}

	public String getParam(String paramName) {
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		MyNetworkUtils net = crashHandler.getNetworkUtils();
		MyPostEntity postdata = net.getDefaultPostEntity();
		// The stored value is cast to String.
		return (String) postdata.getParams().get(paramName);
	}

	public void postScriptError(String identity, String content) {
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		MyNetworkUtils net = crashHandler.getNetworkUtils();
		// Builds a separate entity from the default one, so identify and the file are set on it
		// and not on the shared default.
		MyPostEntity pe = new MyPostEntity(net.getDefaultPostEntity());
		pe.setParam("identify",identity);
		// The content string is attached as a text file named identity plus ".script".
		pe.setFile(content,identity+".script","text/plain");
		net.postScriptError(pe);
	}
	
	public void postHunterMessage(String identity, String content) {
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		MyNetworkUtils net = crashHandler.getNetworkUtils();
		MyPostEntity pe = new MyPostEntity(net.getDefaultPostEntity());
		pe.setParam("identify",identity);
		pe.setParam("error_type","OTHER");
		// Same as postScriptError but tagged error_type OTHER, named ".other", and sent with
		// net.post.
		pe.setFile(content,identity+".other","text/plain");
		net.post(pe);
	}
	
	public String getDeviceInfo(String key) {
		Map<String, String> infos = DeviceInfo.getInstance().getDeviceInfo();
        // A linear scan of the keys using equals; a key that is not found gives null.
        for (Object k : infos.keySet())
        {
            if
                    (k.equals(key))
            {
                return infos.get(k);
            }
        }
		return null;
    }

	/**
	 * Implemented in native code; it supplies the crash callback with its file list.
	 */
	public native static String[] NativeOnCrash();
}
