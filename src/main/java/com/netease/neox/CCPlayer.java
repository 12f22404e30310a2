package com.netease.neox;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A live player for one activity. PluginCCLive pauses it with the activity and resumes it only if
 * that pause stopped it.
 */
public class CCPlayer {
	private IjkMediaPlayer m_player = new IjkMediaPlayer();
	private boolean m_paused_by_activity = false;

	public CCPlayer(Activity activity) {
	}

	/**
	 * Starts once the stream is prepared.
	 */
	public void play(String url) {
		try {
			m_player.setDataSource(url);
			m_player.setOnPreparedListener(new IjkMediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(IjkMediaPlayer player) {
					player.start();
				}
			});
			m_player.prepareAsync();
		} catch (IOException e) {
			Log.e("CCPlayer", "play " + url + " failed: " + e);
		}
	}

	public void onPause() {
		if (m_player != null && m_player.isPlaying()) {
			m_player.pause();
			m_paused_by_activity = true;
		}
	}

	public void onResume() {
		if (m_player != null && m_paused_by_activity) {
			m_paused_by_activity = false;
			m_player.start();
		}
	}

	public void destroy() {
		if (m_player != null) {
			m_player.stop();
			m_player.release();
			m_player = null;
		}
	}
}
