/*
 * A singleton that records the screen through MediaProjection into a ScreenRecorder and can stamp
 * watermarks on the video. First, prepareRecording launches the system capture-consent screen. The
 * host activity then passes the result to onActivityResult, which gets the projection and builds
 * encoder configs from the current fields. It also creates the recorder at the display's real size
 * and attaches the built-in and external watermarks. Start and Stop then drive that recorder.
 * Quality, size, audio, path and watermark settings must be set before onActivityResult, because
 * that is the only place they are read.
 */
package com.netease.cc.screen_record.codec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodecInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.netease.cc.screen_record.codec.screencapture.WaterMarkData;

import org.json.JSONObject;

public class CCRecorder {
    private static final String TAG = "CCRecorder";
    private static int VERSION = 10002;
    /**
     * Created lazily by SharedCCRecorder; it stays null until the first call on a supported SDK
     * level.
     */
    private static CCRecorder _instance = null;

    private boolean mEnableRecordAudio = false;
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Encoding target read by createVideoConfig inside onActivityResult. The defaults (1280x720,
     * 25 fps, 2.5 Mbps) hold until setQuanlity or the individual setters replace them.
     */
    private int mWdith = 1280;
    private int mHeight = 720;
    private int mFps = 25;
    private int mBitrate = 2500000;

    private IStopRecordCallback mStopRecordCallback = null;
    private IRejectCaptureScreenCallback mRejectCaptureScreenCallback = null;
    private MediaProjection mMediaProjection = null;
    /**
     * Non-null only between an onActivityResult that returns 0 and the next Stop; Start, Stop and
     * isRecording all branch on it.
     */
    private ScreenRecorder mRecorderInstance = null;

    // 本地录制水印设置
    private Bitmap mWaterMarkBitmap = null;

    // 外部直播水印设置
    private Bitmap mExternalWaterMarkBitmap = null;
    /**
     * A value of 0 tells onActivityResult to fall back to the external bitmap's own width.
     */
    private int mExternalWaterWidth = 0;

    /**
     * Built-in watermark bytes, filled by the constructor and turned into mWaterMarkBitmap on each
     * onActivityResult.
     */
    private byte[] mWaterMarkByteArray = null;

    // 录制标志
    private boolean mRecording = false;
    private int mAudioSource = CCVIDEO_AUDIO_SRC_MIC;
    /**
     * Storing MEDIUM here does not apply the MEDIUM preset; the dimensions stay at the field
     * defaults until setQuanlity is called.
     */
    private int mQuanlity = CCVIDEO_QUALITY_MEDIUM;
    private String mMoviePath = "";

    public static final int CCVIDEO_QUALITY_LOW = 0; // 低清
    public static final int CCVIDEO_QUALITY_MEDIUM = 1; // 中清
    public static final int CCVIDEO_QUALITY_HIGH = 2; // 高清
    public static final int CCVIDEO_QUALITY_SUPER = 3; //超清

    // 音频源
    public static final int CCVIDEO_AUDIO_SRC_MIC = 1; // 麦克风

    /**
     * Returns null below API 21, where MediaProjection does not exist, so callers must null-check
     * the result.
     */
    public static CCRecorder SharedCCRecorder()
    {
        if(getAndroidSDKVersion() < Build.VERSION_CODES.LOLLIPOP)
            return null;

        if(_instance == null)
            _instance = new CCRecorder();

        return _instance;
    }

    /**
     * Returns -2 when the user refused (after firing the reject callback), -1 when no projection
     * or video config was obtained, and 0 when a recorder is ready for Start. requestCode is not
     * checked, so the caller should forward only request code 1.
     */
    public int onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        mMediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            if(mRejectCaptureScreenCallback != null)
                mRejectCaptureScreenCallback.notifyRejectCaptureScreen();
            return -2;
        }

        if (mMediaProjection == null) {
            Log.e("@@", "media projection is null");
            return -1;
        }

        VideoEncodeConfig video_config = createVideoConfig();
        AudioEncodeConfig audio_config = null;
        if(mEnableRecordAudio) {
            audio_config = createAudioConfig();
        }
        if (video_config == null) {
            mMediaProjection.stop();
            return -1;
        }

        // Real metrics include the system bars, so the capture covers the whole physical screen,
        // for example 1080x2340, even when the app window is smaller.
        DisplayMetrics dm = new DisplayMetrics();
        Display comp_display = activity.getWindowManager().getDefaultDisplay();
        comp_display.getRealMetrics(dm);

        // The recorder is stored before the watermarks are applied, so a failure caught below
        // still leaves a usable recorder and a 0 return.
        mRecorderInstance = newRecorder(dm.widthPixels, dm.heightPixels, mMediaProjection, video_config, audio_config, mMoviePath);
        try {
            // 本地水印初始化
            if(mWaterMarkByteArray != null && mWaterMarkByteArray.length > 0)
                mWaterMarkBitmap = BitmapFactory.decodeByteArray(mWaterMarkByteArray, 0, mWaterMarkByteArray.length);

            if(mWaterMarkBitmap != null)
                mRecorderInstance.setWaterMark(mWaterMarkBitmap, mWaterMarkBitmap.getWidth());

            if(mExternalWaterMarkBitmap != null) {
                // An unset width takes the bitmap's own width, so a 200-pixel-wide image is passed
                // with width 200.
                if(mExternalWaterWidth == 0)
                    mExternalWaterWidth = mExternalWaterMarkBitmap.getWidth();

                mRecorderInstance.setExternalWaterMark(mExternalWaterMarkBitmap, mExternalWaterWidth);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public void enableRecordAudio(boolean enable)
    {
        mEnableRecordAudio = enable;
    }

    /**
     * onStop forwards to the stop callback whether or not an error is passed. onRecording keeps
     * the first presentation time as a baseline.
     */
    private ScreenRecorder newRecorder(int screenWidth, int screenHeight, MediaProjection mediaProjection, VideoEncodeConfig video, AudioEncodeConfig audio, String recordpath)
    {
        ScreenRecorder r = new ScreenRecorder(video, audio, screenWidth, screenHeight, mediaProjection, recordpath);
        r.setCallback(new ScreenRecorder.Callback() {
            long startTime = 0;

            @Override
            public void onStop(Throwable error) {
                if(mStopRecordCallback != null)
                    mStopRecordCallback.notifyStopRecording();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onRecording(long presentationTimeUs) {
                // If the first frame arrives at 5,000,000 µs, a later frame at 7,000,000 µs gives
                // time = 2000 ms.
                if (startTime <= 0) {
                    startTime = presentationTimeUs;
                }
                long time = (presentationTimeUs - startTime) / 1000;
            }
        });
        return r;
    }

    /**
     * Uses request code 1. The result comes back through the activity's own onActivityResult,
     * which must pass it to this class's onActivityResult.
     */
    public void prepareRecording(Activity activity)
    {
        mMediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
        activity.startActivityForResult(captureIntent, 1);
    }

    private CCRecorder()
    {
        mWaterMarkByteArray = Base64.decode(WaterMarkData.base64WaterMarkString, Base64.DEFAULT);
    }

    public void SetStopRecordCallBack(IStopRecordCallback callback)
    {
        mStopRecordCallback = callback;
    }

    public void SetRejectCaptureScreenCallback(IRejectCaptureScreenCallback callback)
    {
        mRejectCaptureScreenCallback = callback;
    }

    /**
     * Works only after onActivityResult has returned 0; otherwise it returns -1.
     */
    public int Start()
    {
        if(mRecorderInstance != null) {
            mRecorderInstance.start();
            return 0;
        }

        return -1;
    }

    /**
     * Drops the recorder, so a new session needs prepareRecording and onActivityResult again
     * before Start.
     */
    public int Stop()
    {
        if(mRecorderInstance != null) {
            mRecorderInstance.quit();
            mRecorderInstance = null;
            return 0;
        }

        return -1;
    }

    public boolean isRecording()
    {
        if(mRecorderInstance == null)
            return false;

        return mRecorderInstance.isRecording();
    }

    /**
     * Expects JSON with the image file path under waterImage and its width under waterImageWidth;
     * an empty string clears the external watermark. A missing key leaves the previous values. An
     * unreadable file makes decodeFile return null, which disables the watermark. Changes apply at
     * the next onActivityResult.
     */
    public void setExternalWaterMark(String json_str)
    {
        if(json_str == "" || json_str.isEmpty()) {
            mExternalWaterMarkBitmap = null;
            mExternalWaterWidth = 0;
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json_str);
            String watermark_path = jsonObject.getString("waterImage");
            int width = jsonObject.getInt("waterImageWidth");
            mExternalWaterMarkBitmap = BitmapFactory.decodeFile(watermark_path);
            mExternalWaterWidth = width;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setExternalWaterMarkBitmap(Bitmap bitmap, int width)
    {
        // A width of 0 is accepted and later replaced by the bitmap's width; only a negative width
        // clears the watermark.
        if(bitmap == null || width < 0) {
            mExternalWaterMarkBitmap = null;
            mExternalWaterWidth = 0;
            return;
        }

        mExternalWaterMarkBitmap = bitmap;
        mExternalWaterWidth = width;
    }

    /**
     * Parses the SDK string, and returns -1 if parsing fails, which makes SharedCCRecorder return
     * null.
     */
    public static int getAndroidSDKVersion() {
        int version = -1;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Takes size, bitrate and fps from the current fields with a fixed AVC encoder name and
     * key-frame interval value 2.
     */
    private VideoEncodeConfig createVideoConfig() {
        final String codecName = "OMX.qcom.video.encoder.avc";
        final String mimeType = "video/avc";
        int iframe = 2;
        return new VideoEncodeConfig(mWdith, mHeight, mBitrate, mFps, iframe, codecName, mimeType, null);
    }

    /**
     * Mono 44.1 kHz AAC Main at 64 kbps; built only when enableRecordAudio(true) precedes
     * onActivityResult.
     */
    private AudioEncodeConfig createAudioConfig() {
        final String codec = "OMX.google.aac.encoder";
        final String mime = "audio/mp4a-latm";
        int bitrate = 64000;
        int samplerate = 44100;
        int channelCount = 1;
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectMain;

        return new AudioEncodeConfig(codec, mime, bitrate, samplerate, channelCount, profile);
    }

    public int getAudioSource()
    {
        return mAudioSource;
    }

    public void setAudioSource(int mAudioSource)
    {
        this.mAudioSource = mAudioSource;
    }

    public String getMoviePath()
    {
        return mMoviePath;
    }

    public void setMoviePath(String mMoviePath)
    {
        this.mMoviePath = mMoviePath;
    }

    public int getQuanlity()
    {
        return mQuanlity;
    }

    /**
     * Maps each preset to size, fps and bitrate, for example HIGH to 960x540 at 25 fps and 1.5
     * Mbps. Any other value stores the quality but leaves the other fields unchanged.
     */
    public void setQuanlity(int mQuanlity) {
        this.mQuanlity = mQuanlity;
        switch (mQuanlity) {
            case CCVIDEO_QUALITY_LOW:
                setWdith(640);
                setHeight(360);
                setFps(20);
                setBitrate(800000);
                break;
            case CCVIDEO_QUALITY_MEDIUM:
                setWdith(854);
                setHeight(480);
                setFps(20);
                setBitrate(1200000);
                break;
            case CCVIDEO_QUALITY_HIGH:
                setWdith(960);
                setHeight(540);
                setFps(25);
                setBitrate(1500000);
                break;
            case CCVIDEO_QUALITY_SUPER:
                setWdith(1280);
                setHeight(720);
                setFps(30);
                setBitrate(2000000);
                break;
        }
    }

    public int getWdith()
    {
        return mWdith;
    }

    /**
     * This setter and those below only affect the next onActivityResult; an existing recorder
     * keeps its config.
     */
    public void setWdith(int mWdith)
    {
        this.mWdith = mWdith;
    }

    public int getHeight()
    {
        return mHeight;
    }

    public void setHeight(int mHeight)
    {
        this.mHeight = mHeight;
    }

    public int getFps()
    {
        return mFps;
    }

    public void setFps(int mFps)
    {
        this.mFps = mFps;
    }

    public int getBitrate()
    {
        return mBitrate;
    }

    public void setBitrate(int mBitrate)
    {
        this.mBitrate = mBitrate;
    }

    public int getVersion()
    {
        return VERSION;
    }
}
