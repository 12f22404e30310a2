/*
 * Bridges native engine code to NgVoiceManager for voice chat: it records, uploads, downloads,
 * translates and plays voice clips, and passes each asynchronous result back through
 * NativeInterface with a status code (0 for success, 1 for failure, 101 for an exception or
 * refused permission, 1100 when permission is missing on Android M and later). Construction
 * applies the hmt settings profile and registers the one callback object; setPropStr can then
 * override single fields and push the whole settings object again. mCurVoiceInfo is state shared
 * by the callback and the request methods: it holds the directory of the last recorded or
 * downloaded file, which upload and playback put in front of bare names, and the key of the
 * pending download. When startRecord lacks permission, it stores the filename so that the
 * permission callback can start recording with it later.
 */
package com.netease.h48hmt;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.netease.neox.NativeInterface;
import com.netease.unisdk.ngvoice.NgVoiceCallback;
import com.netease.unisdk.ngvoice.NgVoiceManager;
import com.netease.unisdk.ngvoice.NgVoiceSettings;

/**
 * The constructor runs init_hmt, so the settings object already exists when setPropStr or
 * getPropStr is first called.
 */
public class cngvoice {
    private NgVoiceManager mVoiceManager;
    private NgVoiceSettings mNgVoiceSettings;
    /**
     * Filename waiting for a permission result; the empty string means nothing is waiting, and
     * onRequestPermissions resets it to that after use.
     */
    private String permission_cb_filename;
    private Context m_context;

    /**
     * Only the record callback sets filePath and duration, and it replaces the whole object;
     * baseFilePath keeps its trailing slash so that a bare filename can be appended directly.
     */
    class VoiceInfo {
        public String filePath;
        public String baseFilePath;
        public float   duration;
        public String key;
        public String translatedText;
        public String curDownloadKey;
    };
    /**
     * Stays null until a callback or a download request creates it; while it is null, upload and
     * playback use the names exactly as given.
     */
    private VoiceInfo mCurVoiceInfo;

    private NgVoiceCallback mCallback = new NgVoiceCallback() {
        @Override
        public void onRequestPermissions(boolean success) {
            if (success) {
                mVoiceManager.ntStartRecord(permission_cb_filename);
                permission_cb_filename = "";
            }
            else {
                // A refused permission is reported as a failed recording with code 101, the same
                // code startRecord uses before Android M.
                NativeInterface.NativeOnRecordFinishCallBack(false, "", 0.0f, 101);
            }
        }

        @Override
        public void onRecordFinish(boolean success, String voiceFilePath, float duration, String errorMsg) {
            if (!success) {
                // An errorMsg of "exception" is reported as 101 and any other failure as 1, so
                // native code can tell the two apart.
                if (errorMsg.equals("exception")) {
                    NativeInterface.NativeOnRecordFinishCallBack(success, voiceFilePath, duration, 101);
                } else {
                    NativeInterface.NativeOnRecordFinishCallBack(success, voiceFilePath, duration, 1);
                }
            } else {
                VoiceInfo voiceInfo = new VoiceInfo();
                voiceInfo.filePath = voiceFilePath;
                // For "/sdcard/voice/a.amr", lastIndexOf gives 13 and substring(0, 14) is
                // "/sdcard/voice/"; a path without '/' gives -1 + 1 = 0, which yields an empty
                // prefix.
                voiceInfo.baseFilePath = voiceFilePath.substring(0, voiceFilePath.lastIndexOf('/') + 1);
                voiceInfo.duration = duration;

                // Replacing the object drops the previous key, translation and curDownloadKey, so
                // a download that is still pending no longer blocks a repeat request for the same
                // key.
                mCurVoiceInfo = voiceInfo;

                NativeInterface.NativeOnRecordFinishCallBack(success, voiceFilePath, duration, 0);
            }
        }

        @Override
        public void onUploadFinish(boolean success, String filePath, String key) {
            if (!success) {
                Log.e("ngvoice", "Error onUploadFinish: "+key);
                NativeInterface.NativeOnUploadFinishCallback(success, filePath, key, 1);
            } else {
                // Upload success can arrive before any recording has created the shared info, so
                // the info is created here first to store the key.
                if (mCurVoiceInfo == null)
                    mCurVoiceInfo = new VoiceInfo();

                mCurVoiceInfo.key = key;
                NativeInterface.NativeOnUploadFinishCallback(success, filePath, key, 0);
            }
        }

        @Override
        public void onTranslateFinish(String key, String translatedText) {
            if (mCurVoiceInfo == null)
                mCurVoiceInfo = new VoiceInfo();

            mCurVoiceInfo.translatedText = translatedText;
            NativeInterface.NativeOnTranslateFinishCallback(key, translatedText, 0);
        }

        @Override
        public void onDownloadFinish(boolean success, String key, String voiceFilePath) {
            // The finished key may be downloaded again.
            if (mCurVoiceInfo != null && key != null && key.equals(mCurVoiceInfo.curDownloadKey))
                mCurVoiceInfo.curDownloadKey = null;
            if (!success) {
                Log.e("ngvoice", "Error onDownloadFinish: "+key);
                NativeInterface.NativeOnDownloadFinishCallback(success, key, voiceFilePath, 1);
            } else {
                if (mCurVoiceInfo == null) {
                    mCurVoiceInfo = new VoiceInfo();
                }
                // After a successful download, later uploads and playbacks resolve bare names
                // against the download's directory instead of the recording's directory.
                mCurVoiceInfo.baseFilePath = voiceFilePath.substring(0, voiceFilePath.lastIndexOf('/') + 1);
                NativeInterface.NativeOnDownloadFinishCallback(success, key, voiceFilePath, 0);
            }
        }

        @Override
        public void onPlaybackFinish(boolean success) {
            // Playback reports only 0 or 1, with no separate code for exceptions.
            NativeInterface.NativeOnPlaybackFinishCallback(success ? 0 : 1);
        }
    };

    public cngvoice(Context context) {
        m_context = context;
        init_hmt();
    }

    /**
     * This has the same settings shape as init_hmt, but a different endpoint and user agent;
     * maxDuration is 20 * 1000 = 20000.
     */
    private void init_kr() {
        mVoiceManager = NgVoiceManager.getInstance(m_context);
        mNgVoiceSettings = new NgVoiceSettings();
        //Fill in your usage
        mNgVoiceSettings.url = "https://kr.voice.example:45490";
        mNgVoiceSettings.useragent = "h48kr";
        mNgVoiceSettings.host = "VOICE_HOST_ID";
        mNgVoiceSettings.uid = "VOICE_UID";
        mNgVoiceSettings.maxDuration = 20*1000;
        mNgVoiceSettings.tousers = "_1_";
        mVoiceManager.setVoiceSettings(mNgVoiceSettings);
        mVoiceManager.setCallback(mCallback);
    }
    private void init_hmt() {
        mVoiceManager = NgVoiceManager.getInstance(m_context);
        mNgVoiceSettings = new NgVoiceSettings();
        //Fill in your usage
        mNgVoiceSettings.url = "https://hmt.voice.example:45890";
        mNgVoiceSettings.useragent = "h48hmt";
        mNgVoiceSettings.host = "VOICE_HOST_ID";
        mNgVoiceSettings.uid = "VOICE_UID";
        mNgVoiceSettings.maxDuration = 20*1000;
        mNgVoiceSettings.tousers = "_1_";
        mVoiceManager.setVoiceSettings(mNgVoiceSettings);
        mVoiceManager.setCallback(mCallback);
        permission_cb_filename = "";
    }
    private void init_as() {
        mVoiceManager = NgVoiceManager.getInstance(m_context);
        mNgVoiceSettings = new NgVoiceSettings();
        //Fill in your usage
        mNgVoiceSettings.url = "https://as.voice.example:45990";
        mNgVoiceSettings.useragent = "h48as";
        mNgVoiceSettings.host = "VOICE_HOST_ID";
        mNgVoiceSettings.uid = "VOICE_UID";
        mNgVoiceSettings.maxDuration = 20*1000;
        mNgVoiceSettings.tousers = "_1_";
        mVoiceManager.setVoiceSettings(mNgVoiceSettings);
        mVoiceManager.setCallback(mCallback);
        permission_cb_filename = "";
    }

    /**
     * Calling this again discards every setPropStr override and any filename still waiting for
     * permission, because it rebuilds the settings from the hmt profile.
     */
    public void setup() {
        init_hmt();
    }

    /**
     * For an unknown prop, the unchanged settings are still pushed to the manager; a value for
     * maxDuration that is not numeric throws NumberFormatException before anything is pushed.
     */
    public void setPropStr(String prop, String value) {
        if ("url".equals(prop)) {
            mNgVoiceSettings.url = value;
        } else if ("useragent".equals(prop)) {
            mNgVoiceSettings.useragent = value;
        } else if ("host".equals(prop)) {
            mNgVoiceSettings.host = value;
        } else if ("uid".equals(prop)) {
            mNgVoiceSettings.uid = value;
        } else if ("maxDuration".equals(prop)) {
            mNgVoiceSettings.maxDuration = Integer.parseInt(value);
        } else if ("tousers".equals(prop)) {
            mNgVoiceSettings.tousers = value;
        }
        mVoiceManager.setVoiceSettings(mNgVoiceSettings);
    }

    /**
     * Returns "" for an unknown name; maxDuration comes back as a decimal string, for example
     * "20000".
     */
    public String getPropStr(String prop) {
        if ("url".equals(prop)) {
            return mNgVoiceSettings.url;
        } else if ("useragent".equals(prop)) {
            return mNgVoiceSettings.useragent;
        } else if ("host".equals(prop)) {
            return mNgVoiceSettings.host;
        } else if ("uid".equals(prop)) {
            return mNgVoiceSettings.uid;
        } else if ("maxDuration".equals(prop)) {
            return String.valueOf(mNgVoiceSettings.maxDuration);
        } else if ("tousers".equals(prop)) {
            return mNgVoiceSettings.tousers;
        }
        return "";
    }
    /**
     * Without permission, the filename is kept on every Android version; native code receives 101
     * before M and 1100 from M on, and on M and later the grant callback can later start the
     * recording.
     */
    public void startRecord(String filename) {
        if (mVoiceManager.hasPermissions()) {
            mVoiceManager.ntStartRecord(filename);
        } else {
            // Recording starts under this name once the permission is granted.
            permission_cb_filename = filename;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NativeInterface.NativeOnRecordFinishCallBack(false, "", 0.0f, 101);
            } else {
                NativeInterface.NativeOnRecordFinishCallBack(false, "", 0.0f, 1100);
            }
        }
    }
    /**
     * Without permission, cancel and stop do nothing and send no callback to native code.
     */
    public void cancelRecord() {
        if (mVoiceManager.hasPermissions()) {
            mVoiceManager.ntCancelRecord();
        }
    }
    public void stopRecord() {
        if (mVoiceManager.hasPermissions()) {
            mVoiceManager.ntStopRecord();
        }
    }
    public void clearCache(int cachetime) {
        mVoiceManager.ntClearVoiceCache(cachetime);
    }

    public float getVoicePower() {
        return mVoiceManager.ntGetVoiceAmplitude();
    }

    /**
     * With baseFilePath "/sdcard/voice/" and filename "a.amr", the upload name is
     * "/sdcard/voice/a.amr".
     */
    public void uploadVoiceFile(String filename) {
        String uploadName = filename;
        if (mCurVoiceInfo != null && mCurVoiceInfo.baseFilePath != null) {
            uploadName = mCurVoiceInfo.baseFilePath + filename;
        }
        mVoiceManager.ntUploadVoiceFile(uploadName);
    }

    public void downloadVoiceFile(String filekey, String save_filename) {
        if (mCurVoiceInfo != null) {
            String lastKey = mCurVoiceInfo.curDownloadKey;
            // Skips a download whose key equals the one still in flight, including when both are
            // null. Only the latest key is remembered; its finish clears it.
            if (lastKey == filekey || (filekey != null && filekey.equals(lastKey))) {
                Log.e("ngvoice", "Error download same file " + save_filename);
                return;
            }
        } else {
            mCurVoiceInfo = new VoiceInfo();
        }

        // The key is stored before the request, so an identical call made before onDownloadFinish
        // is rejected by the check above.
        mCurVoiceInfo.curDownloadKey = filekey;
        mVoiceManager.ntDownloadVoiceFile(filekey, save_filename);
    }

    public void getTranslation(String filekey) {
        mVoiceManager.ntGetTranslation(filekey);
    }
    /**
     * Names resolve the same way as in uploadVoiceFile, against the directory of the latest
     * recording or successful download.
     */
    public void startPlayback(String filename) {
        String playName = filename;
        if (mCurVoiceInfo != null && mCurVoiceInfo.baseFilePath != null) {
            playName = mCurVoiceInfo.baseFilePath + filename;
        }
        mVoiceManager.ntStartPlayback(playName);
    }

    public void stopPlayback() {
        mVoiceManager.ntStopPlayback();
    }

    /**
     * Forwards the activity's permission result to the manager; the call is ignored while the
     * manager is unset.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mVoiceManager != null) {
            mVoiceManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
