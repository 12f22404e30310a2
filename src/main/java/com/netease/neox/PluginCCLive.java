/*
 * Exposes live-stream players, a message SDK and screen recording to the host through the IPlugin
 * lifecycle callbacks. Players made by createCCPlayer are kept in m_players so that pause and
 * resume reach each one. Recording runs in two phases. startRecord may first request microphone
 * permission, then _startRecord asks the shared CCRecorder to prepare and sets m_preparing_record.
 * The later onActivityResult consumes that flag and starts the recorder. Recording state is
 * guarded by synchronizing on this instance, and onCreate must run first so that m_context is set.
 */
package com.netease.neox;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.CCMsgSdk.CCMsgSdk;
import com.netease.cc.screen_record.codec.CCRecorder;
import com.netease.cc.screen_record.codec.screencapture.WaterMarkData;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PluginCCLive implements IPlugin {
	final static String TAG = "cclive";

	/**
	 * Set by onCreate and null until then, so players created earlier receive null and
	 * _startRecord refuses to prepare.
	 */
	private Activity m_context = null;
	private ArrayList<CCPlayer> m_players = new ArrayList<CCPlayer>();
	/**
	 * True from the prepareRecording call until onActivityResult or stopRecord clears it; it is
	 * read and written only inside synchronized (this).
	 */
	private boolean m_preparing_record = false;
	/**
	 * Mirrors the last setRecordConf value; startRecord checks microphone permission only while
	 * this is true.
	 */
	boolean m_enable_record_audio = true;
	/**
	 * Set when startRecord issues a permission request, and cleared by
	 * handleRecordAudioRequestResult.
	 */
	boolean m_is_request_record_audio_permission = false;
	String m_saved_record_path = "";
	/**
	 * Negative results from the record starters, where 0 means the recorder was asked to prepare.
	 */
	final static int REQUEST_RECORD_AUDIO = -4;
	final static int RECORD_AUDIO_DENIED = -3;

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		m_context = activity;
	}

	@Override
	public void onPause(Activity activity) {
		for(CCPlayer player : m_players) {
			player.onPause();
		}
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
		for(CCPlayer player : m_players) {
			player.onResume();
		}
	}

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		synchronized (this) {
			// Clearing the flag first means one result is handled once. Results that arrive with
			// no pending _startRecord, or after stopRecord cancelled it, are ignored.
			if(m_preparing_record) {
				m_preparing_record = false;
				int ret = CCRecorder.SharedCCRecorder().onActivityResult(activity,
					requestCode, resultCode, data);
				// The recorder starts only when its own result handling returns 0.
				if(ret == 0) {
					CCRecorder.SharedCCRecorder().Start();
				}
			}
		}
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the record-audio request code is handled; other codes are ignored.
		switch (requestCode) {
			case RequestCode.PERMISSIONS_REQUEST_RECORD_AUDIO: {
				handleRecordAudioRequestResult(permissions, grantResults);
				break;
			}
		}
	}

	public CCPlayer createCCPlayer() {
		// Registering the player is what lets onPause and onResume reach it.
		CCPlayer player = new CCPlayer(m_context);
		m_players.add(player);
		return player;
	}
	
	public void destroyCCPlayer(CCPlayer player) {
		// Null is ignored; once removed, the player no longer receives pause or resume.
		if(player != null) {
			player.destroy();
			m_players.remove(player);
		}
	}
	
	public int controlMsg(String command, int level) {
            return CCMsgSdk.shareInstance().control(command, level);
        }

    public String[] fetchMsg() {
        List<String> listMsgs = CCMsgSdk.shareInstance().fetchMessage();
        String[] arrMsgs = null;
        // Returns null, not an empty array, when the SDK yields null or no messages.
        if(null != listMsgs && !listMsgs.isEmpty()) {
            arrMsgs = new String[listMsgs.size()];
            listMsgs.toArray(arrMsgs);
        }
        return arrMsgs;
    }
	
	public boolean supportHardwareDecoder(){
		String decoderName = IjkMediaPlayer.getPreferH264Decoder();
		// A null or empty preferred H.264 decoder name counts as no hardware decoder.
		return decoderName != null && !decoderName.isEmpty();
	}

	public void setupRecord(){
		WaterMarkData.base64WaterMarkString = "";
	}

	public int _startRecord(String path) {
		Log.i(TAG, String.format("_startRecord, path:%s", path));
		synchronized (this) {
			// Checks run in order: unsupported gives -11, a pending preparation gives
			// RECORD_AUDIO_DENIED, an active recording gives -1 and a missing Activity gives -2.
			// isSupported locks this again, which is allowed because Java monitors are reentrant.
			if(!isSupported())
				return -11;
			
			if (m_preparing_record)
				return RECORD_AUDIO_DENIED;

			CCRecorder recorder = CCRecorder.SharedCCRecorder();
			if (recorder.isRecording())
				return -1;
			else if(m_context == null)
				return -2;
		
			recorder.setMoviePath(path);
			// The flag is set before prepareRecording so that the following onActivityResult
			// starts the recorder; returning 0 means only that preparation was requested.
			m_preparing_record = true;
			recorder.prepareRecording(m_context);
		}
		return 0;
	}
	
	public void stopRecord() {
		synchronized (this) {
			if(!isSupported())
				return;
			
			// Cancelling a pending preparation only clears the flag, so the later onActivityResult
			// will not start the recorder.
			if(m_preparing_record)
				m_preparing_record = false;
			else if(CCRecorder.SharedCCRecorder().isRecording())
				CCRecorder.SharedCCRecorder().Stop();
		}
	}

	public void setRecordConf(int quality, boolean is_record_audio) {
		synchronized (this) {
			if(!isSupported())
				return;
			
	    	CCRecorder.SharedCCRecorder().setQuanlity(quality);
	    	CCRecorder.SharedCCRecorder().enableRecordAudio(is_record_audio);
	    	// Remembered so that startRecord knows whether to check microphone permission.
	    	m_enable_record_audio = is_record_audio;
		}
	}
	
	public boolean isRecording() {
		synchronized (this) {
			if(!isSupported())
				return false;
			
			return CCRecorder.SharedCCRecorder().isRecording();
		}
	}
	
	public boolean isSupported() {
		synchronized (this) {
			// A null shared recorder means recording is unsupported; _startRecord, stopRecord,
			// setRecordConf and isRecording then all return early.
			return CCRecorder.SharedCCRecorder() != null;
		}
	}

	public int startRecord(String path) {
		int ret = 0;
		// The do-while(false) lets each break jump straight to the return with ret already set.
		do {
			// Check if need request record audio permission
			if (m_enable_record_audio) {
				if (ContextCompat.checkSelfPermission(m_context,
						Manifest.permission.RECORD_AUDIO)
						!= PackageManager.PERMISSION_GRANTED) {
					// When a rationale should be shown, no request is made and RECORD_AUDIO_DENIED
					// is returned at once.
					if (ActivityCompat.shouldShowRequestPermissionRationale(m_context,
							Manifest.permission.RECORD_AUDIO)) {
						ret = RECORD_AUDIO_DENIED;
						break;
					}

					Log.i(TAG, "Request record audio permission");
					// The path is saved and REQUEST_RECORD_AUDIO is returned, so recording does
					// not start on this call.
					m_is_request_record_audio_permission = true;
					m_saved_record_path = path;
					ActivityCompat.requestPermissions(m_context,
							new String[]{Manifest.permission.RECORD_AUDIO},
							RequestCode.PERMISSIONS_REQUEST_RECORD_AUDIO);
					ret = REQUEST_RECORD_AUDIO;
					break;
				}
			}

			// Reached when audio recording is disabled or permission is already granted.
			ret = _startRecord(path);
		} while (false);
		return ret;
	}

	private void handleRecordAudioRequestResult(String[] permissions, int[] grantResults) {
		// Logs the outcome of a pending record audio permission request
		if (m_is_request_record_audio_permission) {
			m_is_request_record_audio_permission = false;
			// Only the first grant result is checked, because startRecord requests the single
			// RECORD_AUDIO permission.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.i(TAG, "Record audio permission granted");
			} else {
				Log.i(TAG, "Record audio permission denied");
			}
		} else {
			Log.e(TAG, String.format("Get record audio permission result without request, " +
							"m_is_request_record_audio_permission: %s",
					m_is_request_record_audio_permission));
		}
	}
}
