// Stand-in for the NgVoice SDK's manager, which no registry serves. Recording and playback are the device's
// work, done through AudioRecord and AudioTrack with 16-bit mono WAV files in the voice folder (cache/ngvoice).
// The voice server can't be had: it is the folder files/ngvoice_server, where an upload is stored under a
// new key. With no speech recognition, a translation's text tells the stored voice's length.
// Like the SDK, it asks the activity it was given for the microphone, under a request code of its own.
package com.netease.unisdk.ngvoice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.UUID;

public class NgVoiceManager {
    private static final String TAG = "NgVoiceManager";
    private static final int SAMPLE_RATE = 16000;
    private static final int WAV_HEADER_SIZE = 44;
    /** The microphone request's code, distinct from the game's own codes (com.netease.neox.RequestCode). */
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 0x00004E56;
    private static NgVoiceManager sInstance;

    private final Context mContext;
    private Activity mActivity;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private NgVoiceSettings mSettings = new NgVoiceSettings();
    private NgVoiceCallback mCallback;
    private Recording mRecording;
    private Playback mPlayback;

    private NgVoiceManager(Context context) {
        mContext = context;
    }

    /**
     * One manager for the application; an activity given is the one that asks for the microphone.
     */
    public static synchronized NgVoiceManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != application)
            sInstance = new NgVoiceManager(application);
        if (context instanceof Activity)
            sInstance.mActivity = (Activity) context;
        return sInstance;
    }

    public void setVoiceSettings(NgVoiceSettings settings) {
        mSettings = settings;
    }

    public void setCallback(NgVoiceCallback callback) {
        mCallback = callback;
    }

    /**
     * Whether the microphone is granted; when it is not, asks the activity for it.
     */
    public boolean hasPermissions() {
        if (mContext.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED)
            return true;
        if (mActivity != null)
            ActivityCompat.requestPermissions(mActivity, new String[] {Manifest.permission.RECORD_AUDIO},
                    PERMISSIONS_REQUEST_RECORD_AUDIO);
        return false;
    }

    /**
     * Answers only the manager's own microphone request.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSIONS_REQUEST_RECORD_AUDIO)
            return;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                mCallback.onRequestPermissions(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                return;
            }
        }
    }

    private File folder(File parent, String name) {
        File folder = new File(parent, name);
        folder.mkdirs();
        return folder;
    }

    private File voiceFolder() {
        return folder(mContext.getCacheDir(), "ngvoice");
    }

    private File serverFolder() {
        return folder(mContext.getFilesDir(), "ngvoice_server");
    }

    private void post(Runnable callback) {
        mMainHandler.post(callback);
    }

    /**
     * Records into the voice folder under name, or under a new name when it is empty.
     */
    public synchronized void ntStartRecord(String name) {
        if (mRecording != null)
            return;
        if (name == null || name.isEmpty())
            name = "voice_" + System.currentTimeMillis() + ".wav";
        mRecording = new Recording(new File(voiceFolder(), name), mSettings.maxDuration);
        mRecording.start();
    }

    public synchronized void ntStopRecord() {
        if (mRecording != null) {
            mRecording.stopped = true;
            mRecording = null;
        }
    }

    public synchronized void ntCancelRecord() {
        if (mRecording != null) {
            mRecording.cancelled = true;
            mRecording.stopped = true;
            mRecording = null;
        }
    }

    /**
     * The peak of the last buffer read, 0 to 1; 0 when not recording.
     */
    public synchronized float ntGetVoiceAmplitude() {
        return mRecording == null ? 0 : mRecording.amplitude;
    }

    private synchronized void recordingEnded(Recording recording) {
        if (mRecording == recording)
            mRecording = null;
    }

    private class Recording extends Thread {
        final File file;
        final long maxSamples;
        volatile boolean stopped = false;
        volatile boolean cancelled = false;
        volatile float amplitude = 0;

        Recording(File file, int maxDurationMs) {
            this.file = file;
            this.maxSamples = (long) maxDurationMs * SAMPLE_RATE / 1000;
        }

        @Override
        public void run() {
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            short[] samples = new short[Math.max(bufferSize / 2, 256)];
            byte[] bytes = new byte[samples.length * 2];
            long recorded = 0;
            boolean success = true;
            AudioRecord mic = null;
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(0);
                out.write(new byte[WAV_HEADER_SIZE]);
                mic = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bytes.length * 2);
                mic.startRecording();
                while (!stopped && recorded < maxSamples) {
                    int read = mic.read(samples, 0, (int) Math.min(samples.length, maxSamples - recorded));
                    if (read < 0)
                        throw new IOException("AudioRecord.read gave " + read);
                    int peak = 0;
                    for (int i = 0; i < read; i++) {
                        peak = Math.max(peak, Math.abs(samples[i]));
                        bytes[2 * i] = (byte) samples[i];
                        bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                    }
                    amplitude = Math.min(1f, peak / 32767f);
                    out.write(bytes, 0, read * 2);
                    recorded += read;
                }
                out.seek(0);
                out.write(wavHeader(recorded * 2));
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "recording " + file + " failed", e);
                success = false;
            } finally {
                if (mic != null)
                    mic.release();
                recordingEnded(this);
            }
            if (cancelled) {
                file.delete();
                return;
            }
            final boolean ok = success;
            final float duration = success ? recorded / (float) SAMPLE_RATE : 0;
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onRecordFinish(ok, file.getAbsolutePath(), duration, ok ? "" : "exception");
                }
            });
        }
    }

    private static byte[] wavHeader(long dataSize) {
        ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (36 + dataSize)).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt((int) dataSize);
        return header.array();
    }

    /**
     * The header of a WAV file, checked; little-endian like the file.
     */
    private static ByteBuffer readWavHeader(InputStream in) throws IOException {
        byte[] header = new byte[WAV_HEADER_SIZE];
        int read = 0;
        for (int n; read < header.length && (n = in.read(header, read, header.length - read)) > 0; )
            read += n;
        String tags = new String(header, 0, 4, "US-ASCII") + new String(header, 8, 4, "US-ASCII");
        if (read < header.length || !tags.equals("RIFFWAVE"))
            throw new IOException("not a WAV file");
        return ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Copies a file; false when it can't be read or written.
     */
    private static boolean copied(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copying " + from + " failed: " + e);
            return false;
        }
    }

    public void ntUploadVoiceFile(final String filePath) {
        final String key = UUID.randomUUID().toString();
        final boolean ok = copied(new File(filePath), new File(serverFolder(), key));
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onUploadFinish(ok, filePath, ok ? key : "");
            }
        });
    }

    public void ntDownloadVoiceFile(final String key, String saveName) {
        final File saved = new File(voiceFolder(), saveName);
        final boolean ok = copied(new File(serverFolder(), key), saved);
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDownloadFinish(ok, key, ok ? saved.getAbsolutePath() : "");
            }
        });
    }

    public void ntGetTranslation(final String key) {
        String text = "";
        try (InputStream in = new FileInputStream(new File(serverFolder(), key))) {
            ByteBuffer header = readWavHeader(in);
            text = String.format(Locale.US, "[voice message, %.1f s]", header.getInt(40) / (float) header.getInt(28));
        } catch (IOException e) {
            Log.e(TAG, "translation of " + key + " failed: " + e);
        }
        final String translated = text;
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onTranslateFinish(key, translated);
            }
        });
    }

    public synchronized void ntStartPlayback(String filePath) {
        ntStopPlayback();
        mPlayback = new Playback(filePath);
        mPlayback.start();
    }

    public synchronized void ntStopPlayback() {
        if (mPlayback != null) {
            mPlayback.stopped = true;
            mPlayback = null;
        }
    }

    private class Playback extends Thread {
        final String path;
        volatile boolean stopped = false;

        Playback(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            boolean success = false;
            AudioTrack track = null;
            try (InputStream in = new FileInputStream(path)) {
                ByteBuffer header = readWavHeader(in);
                int channels = header.getShort(22) == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                int rate = header.getInt(24);
                int bufferSize = AudioTrack.getMinBufferSize(rate, channels, AudioFormat.ENCODING_PCM_16BIT);
                track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channels, AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize, AudioTrack.MODE_STREAM);
                track.play();
                byte[] buffer = new byte[bufferSize];
                for (int n; !stopped && (n = in.read(buffer)) > 0; )
                    track.write(buffer, 0, n);
                success = true;
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "playback of " + path + " failed: " + e);
            } finally {
                if (track != null)
                    track.release();
            }
            final boolean ok = success;
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onPlaybackFinish(ok);
                }
            });
        }
    }

    /**
     * Deletes the voice files older than cacheTime seconds.
     */
    public void ntClearVoiceCache(int cacheTime) {
        long oldest = System.currentTimeMillis() - cacheTime * 1000L;
        File[] files = voiceFolder().listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.lastModified() < oldest)
                file.delete();
        }
    }
}
