/*
 * Captures the screen into an MP4 on a thread of its own. The worker sets up the encoders,
 * microphone, muxer and virtual display, then loops until quit or the projection stops. On each
 * pass it copies the newest frame, at most once per frame interval, onto the encoder's surface
 * with the watermarks, feeds microphone PCM, and drains both encoders into the muxer. On exit it
 * signals end of stream, drains for up to a second, releases everything and reports onStop.
 * Watermarks and flags are volatile because other threads set them while the worker reads them.
 */
package com.netease.cc.screen_record.codec;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the screen on a worker thread: the projection's virtual display renders into an
 * ImageReader, each frame is drawn with the watermarks onto the video encoder's input surface, the
 * microphone feeds the audio encoder, and a MediaMuxer writes both into the file.
 */
public class ScreenRecorder {
    private static final String TAG = "ScreenRecorder";
    private static final long TIMEOUT_US = 10000;

    public interface Callback {
        void onStop(Throwable error);

        void onStart();

        void onRecording(long presentationTimeUs);
    }

    private final VideoEncodeConfig mVideo;
    private final AudioEncodeConfig mAudio;
    private final int mDpi;
    private final MediaProjection mProjection;
    private final String mPath;
    private Callback mCallback;

    private volatile Bitmap mWaterMark = null;
    private volatile int mWaterMarkWidth = 0;
    private volatile Bitmap mExternalWaterMark = null;
    private volatile int mExternalWaterMarkWidth = 0;
    private volatile boolean mRecording = false;
    private volatile boolean mQuit = false;

    private MediaCodec mVideoEncoder;
    private MediaCodec mAudioEncoder;
    private AudioRecord mMic;
    private int mMicBufferSize;
    private ImageReader mReader;
    private VirtualDisplay mDisplay;
    private MediaMuxer mMuxer;
    /**
     * Track indexes returned by MediaMuxer.addTrack; each stays -1 until its encoder reports an
     * output format.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    /**
     * Set once every expected track is added and the muxer is started; only then is
     * writeSampleData valid, and release uses it to decide whether to stop.
     */
    private boolean mMuxerStarted = false;
    /**
     * Reused between frames and reallocated only when the padded row width changes, so it can be
     * wider than the image.
     */
    private Bitmap mFrame;
    private ByteBuffer mFrameBytes;

    /**
     * audio may be null for a silent video.
     */
    public ScreenRecorder(VideoEncodeConfig video, AudioEncodeConfig audio, int screenWidth, int screenHeight,
                          MediaProjection projection, String path) {
        mVideo = video;
        mAudio = audio;
        mProjection = projection;
        mPath = path;
        // The display is scaled down to the video's size, and its density with it.
        float scale = Math.min((float) video.width / screenWidth, (float) video.height / screenHeight);
        // For example, a 1080x2400 screen recorded at 720x1280 gives ratios 0.667 and 0.533. The
        // smaller one keeps the whole screen inside the video, so a 440 dpi display becomes 234
        // dpi after truncation. The max keeps the density at least 1.
        mDpi = Math.max(1, (int) (Resources.getSystem().getDisplayMetrics().densityDpi * scale));
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Drawn in the top right corner, scaled to width.
     */
    public void setWaterMark(Bitmap bitmap, int width) {
        mWaterMark = bitmap;
        mWaterMarkWidth = width;
    }

    /**
     * Drawn in the top left corner, scaled to width.
     */
    public void setExternalWaterMark(Bitmap bitmap, int width) {
        mExternalWaterMark = bitmap;
        mExternalWaterMarkWidth = width;
    }

    public boolean isRecording() {
        return mRecording;
    }

    public void start() {
        mRecording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, TAG).start();
    }

    /**
     * Ends the recording; the worker finishes the file and calls onStop.
     */
    public void quit() {
        // Only raises the flag; the worker checks it once per loop pass, so the recording ends
        // after the current pass and the final drain.
        mQuit = true;
    }

    private void record() {
        Throwable error = null;
        try {
            mVideoEncoder = createEncoder(mVideo.codecName, mVideo.mimeType);
            mVideoEncoder.configure(mVideo.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface must be created after configure and before start, which is why it
            // sits between them.
            Surface input = mVideoEncoder.createInputSurface();
            mVideoEncoder.start();
            if (mAudio != null) {
                mAudioEncoder = createEncoder(mAudio.codecName, mAudio.mimeType);
                mAudioEncoder.configure(mAudio.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mAudioEncoder.start();
                int channels = mAudio.channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
                mMicBufferSize = AudioRecord.getMinBufferSize(mAudio.sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
                // The record buffer is twice the minimum size, while each read asks for at most
                // the minimum, so one read fills no more than half of it.
                mMic = new AudioRecord(MediaRecorder.AudioSource.MIC, mAudio.sampleRate, channels,
                        AudioFormat.ENCODING_PCM_16BIT, mMicBufferSize * 2);
                mMic.startRecording();
            }
            mMuxer = new MediaMuxer(mPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Android 14 wants a callback before capture; a projection that the system stops ends the recording.
            mProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    mQuit = true;
                }
            }, new Handler(Looper.getMainLooper()));
            // Two images let the display write one frame while the worker holds the other.
            // RGBA_8888 has the byte layout that copyPixelsFromBuffer expects for an ARGB_8888
            // bitmap.
            mReader = ImageReader.newInstance(mVideo.width, mVideo.height, PixelFormat.RGBA_8888, 2);
            mDisplay = mProjection.createVirtualDisplay(TAG, mVideo.width, mVideo.height, mDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mReader.getSurface(), null, null);
            mCallback.onStart();

            // Integer division truncates: at 30 fps the interval is 33 ms, so up to about 30.3
            // frames a second are taken. A framerate above 1000 gives 0, and a frame is then taken
            // on every pass.
            long frameInterval = 1000 / mVideo.framerate;
            long nextFrame = 0;
            while (!mQuit) {
                long now = SystemClock.elapsedRealtime();
                if (now >= nextFrame) {
                    // acquireLatestImage drops older queued frames, so a slow pass skips frames
                    // rather than falling behind.
                    Image image = mReader.acquireLatestImage();
                    if (image != null) {
                        drawFrame(image, input);
                        image.close();
                        // The next frame is timed from when this one was taken, not from a fixed
                        // schedule, so a late frame pushes the following ones back instead of
                        // bunching them up.
                        nextFrame = now + frameInterval;
                    }
                }
                // With a microphone, feedAudio's wait of up to 10 ms for an input buffer and the
                // blocking read pace the loop; without one, the sleep does.
                if (mMic != null)
                    feedAudio(0);
                else
                    Thread.sleep(5);
                drain(mVideoEncoder, true);
                if (mAudioEncoder != null)
                    drain(mAudioEncoder, false);
            }

            mVideoEncoder.signalEndOfInputStream();
            if (mMic != null)
                feedAudio(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            boolean videoEnded = false;
            boolean audioEnded = mAudioEncoder == null;
            // The final drain is bounded by one second, so an encoder that never reports end of
            // stream cannot hold the worker; the file keeps whatever was written by then.
            long deadline = SystemClock.elapsedRealtime() + 1000;
            while (!(videoEnded && audioEnded) && SystemClock.elapsedRealtime() < deadline) {
                videoEnded = videoEnded || drain(mVideoEncoder, true);
                audioEnded = audioEnded || drain(mAudioEncoder, false);
            }
        } catch (Throwable e) {
            Log.e(TAG, "recording failed", e);
            error = e;
        } finally {
            release();
            mRecording = false;
            mCallback.onStop(error);
        }
    }

    private static MediaCodec createEncoder(String name, String mimeType) throws IOException {
        try {
            return MediaCodec.createByCodecName(name);
        } catch (IOException | IllegalArgumentException e) {
            return MediaCodec.createEncoderByType(mimeType);
        }
    }

    private void drawFrame(Image image, Surface input) {
        Image.Plane plane = image.getPlanes()[0];
        // Pixels per row, including padding. For example, rows of 4352 bytes at 4 bytes a pixel
        // give 1088, even for a 1080-wide image.
        int rowPixels = plane.getRowStride() / plane.getPixelStride();
        if (mFrame == null || mFrame.getWidth() != rowPixels) {
            mFrame = Bitmap.createBitmap(rowPixels, image.getHeight(), Bitmap.Config.ARGB_8888);
            mFrameBytes = ByteBuffer.allocateDirect(mFrame.getByteCount());
        }
        // The last row may come without its padding, so the pixels go through a full-size buffer.
        mFrameBytes.clear();
        mFrameBytes.put(plane.getBuffer());
        mFrameBytes.rewind();
        // copyPixelsFromBuffer needs as many bytes as the whole bitmap, so the buffer is rewound
        // to its start rather than flipped, which would cut its limit to the bytes actually put.
        mFrame.copyPixelsFromBuffer(mFrameBytes);

        Canvas canvas = input.lockHardwareCanvas();
        try {
            // The source rectangle uses the image's own width, which cuts off the row padding at
            // the bitmap's right edge; the frame is then scaled to the video size.
            canvas.drawBitmap(mFrame, new Rect(0, 0, image.getWidth(), image.getHeight()),
                    new Rect(0, 0, mVideo.width, mVideo.height), null);
            drawWaterMark(canvas, mWaterMark, mWaterMarkWidth, mVideo.width - mWaterMarkWidth);
            drawWaterMark(canvas, mExternalWaterMark, mExternalWaterMarkWidth, 0);
        } finally {
            input.unlockCanvasAndPost(canvas);
        }
    }

    private static void drawWaterMark(Canvas canvas, Bitmap mark, int width, int left) {
        if (mark == null || width <= 0)
            return;
        // The height keeps the mark's aspect ratio in integer math: a 200x50 mark drawn at width
        // 120 gets height 30.
        int height = mark.getHeight() * width / mark.getWidth();
        canvas.drawBitmap(mark, null, new Rect(left, 0, left + width, height), null);
    }

    private void feedAudio(int flags) {
        // If no input buffer frees up within 10 ms, the samples stay in the microphone's buffer
        // for a later pass. At end of stream the flag is then not queued, and the drain's deadline
        // ends the wait.
        int index = mAudioEncoder.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0)
            return;
        ByteBuffer buffer = mAudioEncoder.getInputBuffer(index);
        long presentationTimeUs = System.nanoTime() / 1000;
        // The end-of-stream call queues an empty buffer without reading. A negative read result is
        // clamped to size 0, so the dequeued buffer is still handed back.
        int size = flags == 0 ? mMic.read(buffer, Math.min(buffer.remaining(), mMicBufferSize)) : 0;
        mAudioEncoder.queueInputBuffer(index, 0, Math.max(size, 0), presentationTimeUs, flags);
    }

    /**
     * Writes what the encoder has ready; true at its end of stream. The muxer starts once every
     * track is known, and a track's samples wait in its encoder until then.
     */
    private boolean drain(MediaCodec encoder, boolean isVideo) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // With both tracks, video's format change makes this condition false until audio's format
        // arrives and starts the muxer, so nothing is written before start.
        while ((isVideo ? mVideoTrack : mAudioTrack) < 0 || mMuxerStarted) {
            int index = encoder.dequeueOutputBuffer(info, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                int track = mMuxer.addTrack(encoder.getOutputFormat());
                if (isVideo)
                    mVideoTrack = track;
                else
                    mAudioTrack = track;
                if (mVideoTrack >= 0 && (mAudioEncoder == null || mAudioTrack >= 0)) {
                    mMuxer.start();
                    mMuxerStarted = true;
                }
            } else if (index >= 0) {
                // Codec-config buffers are skipped because addTrack already took that data from
                // the output format. Empty buffers, such as a bare end-of-stream, are not written
                // either.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    mMuxer.writeSampleData(isVideo ? mVideoTrack : mAudioTrack, encoder.getOutputBuffer(index), info);
                    if (isVideo)
                        mCallback.onRecording(info.presentationTimeUs);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                    return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void release() {
        quietly(mProjection::stop);
        if (mDisplay != null)
            quietly(mDisplay::release);
        if (mReader != null)
            quietly(mReader::close);
        if (mMic != null) {
            quietly(mMic::stop);
            mMic.release();
        }
        for (MediaCodec encoder : new MediaCodec[] { mVideoEncoder, mAudioEncoder }) {
            if (encoder != null) {
                quietly(encoder::stop);
                encoder.release();
            }
        }
        if (mMuxer != null) {
            // MediaMuxer.stop throws on a muxer that never started, so it runs only after start;
            // release frees the muxer either way.
            if (mMuxerStarted)
                quietly(mMuxer::stop);
            mMuxer.release();
        }
    }

    /**
     * Catches only RuntimeException and logs it as a warning, so one failing step does not skip
     * the ones after it.
     */
    private static void quietly(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException e) {
            Log.w(TAG, "release: " + e);
        }
    }
}
