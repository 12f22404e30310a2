/*
 * Fans each activity lifecycle event out to a list of plugins. Plugins are registered first; the
 * activity then calls the matching method here, and every plugin receives the event in
 * registration order. Lookup by name scans the same list.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

/**
 * Keeps the registered plugins and passes each event to all of them, in the order they were
 * registered.
 */
public class PluginManager {
	/**
	 * Nothing removes entries, so a plugin registered twice receives each event twice.
	 */
	private final ArrayList<IPlugin> m_plugins = new ArrayList<IPlugin>();

	/**
	 * The list is read at dispatch time, so a plugin added after an event was sent does not
	 * receive that event.
	 */
	public void register(IPlugin plugin) {
		m_plugins.add(plugin);
		Log.i("PluginManager", "registered plugin " + plugin.getName());
	}

	/**
	 * Returns the first plugin whose name equals name, or null.
	 */
	public IPlugin getPlugin(String name) {
		// getName must not return null, since equals is called on it; when several plugins share a
		// name, the earliest registered one is returned.
		for (IPlugin plugin : m_plugins) {
			if (plugin.getName().equals(name))
				return plugin;
		}
		return null;
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		for (IPlugin plugin : m_plugins)
			plugin.onCreate(activity, savedInstanceState);
	}

	public void onPause(Activity activity) {
		for (IPlugin plugin : m_plugins)
			plugin.onPause(activity);
	}

	public void onStop(Activity activity) {
		for (IPlugin plugin : m_plugins)
			plugin.onStop(activity);
	}

	public void onResume(Activity activity) {
		for (IPlugin plugin : m_plugins)
			plugin.onResume(activity);
	}

	public void onRestart(Activity activity) {
		for (IPlugin plugin : m_plugins)
			plugin.onRestart(activity);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (IPlugin plugin : m_plugins)
			plugin.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		for (IPlugin plugin : m_plugins)
			plugin.onWindowFocusChanged(activity, hasFocus);
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		for (IPlugin plugin : m_plugins)
			plugin.onConfigurationChanged(activity, newConfig);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		for (IPlugin plugin : m_plugins)
			plugin.onNewIntent(activity, intent);
	}

	public void onSaveInstanceState(Activity activity, Bundle outState) {
		for (IPlugin plugin : m_plugins)
			plugin.onSaveInstanceState(activity, outState);
	}

	public void onBackPressed(Activity activity) {
		for (IPlugin plugin : m_plugins)
			plugin.onBackPressed(activity);
	}

	/**
	 * Unlike the other events, this one carries no activity, which matches IPlugin's signature.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (IPlugin plugin : m_plugins)
			plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
