/*
 * A plugin that acts on only two events, create and focus gain. Both call one helper that sets the
 * keep-screen-on window flag and the immersive system UI flags; every other lifecycle method is
 * empty.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Keeps the game's view full screen with the screen on: the system bars are hidden on create and
 * again each time the window gains focus, since the system shows them when it takes focus.
 */
public class PluginNeoXView implements IPlugin {

	@Override
	public String getName() {
		// This is the name PluginManager.getPlugin matches when looking the plugin up.
		return "neoxview";
	}

	private void enterFullScreen(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing these flags, and
		// the LAYOUT flags lay content out as if the bars were hidden, so it does not shift when
		// they appear.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		enterFullScreen(activity);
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
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasfocus) {
		// Only gaining focus reapplies the flags; losing focus leaves them as they are.
		if (hasfocus)
			enterFullScreen(activity);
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
