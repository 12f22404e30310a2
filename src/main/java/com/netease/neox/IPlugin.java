package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A part of the client that follows the activity's life; NeoXClient hands every event to each
 * registered plugin through PluginManager.
 */
public interface IPlugin {
	String getName();

	void onCreate(Activity activity, Bundle savedInstanceState);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onResume(Activity activity);

	void onRestart(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onWindowFocusChanged(Activity activity, boolean hasfocus);

	void onConfigurationChanged(Activity activity, Configuration newConfig);

	void onNewIntent(Activity activity, Intent intent);

	void onSaveInstanceState(Activity activity, Bundle outState);

	void onBackPressed(Activity activity);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
