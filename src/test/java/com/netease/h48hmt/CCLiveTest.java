/*
 * Exercises the plugin the activity registers as "cclive". It checks that its media players follow
 * the activity lifecycle through the controller, that chat messages queue and drain in order, and
 * that hardware decoder detection reads the shadowed codec list. It also checks that screen
 * recording asks the activity for the microphone or for screen capture before the recorder starts.
 * The fields build a fresh activity for each test, while the recorder is looked up again through
 * SharedCCRecorder wherever a test needs it.
 */
package com.netease.h48hmt;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import com.netease.cc.screen_record.codec.CCRecorder;
import com.netease.neox.CCPlayer;
import com.netease.neox.PluginCCLive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class CCLiveTest extends ClientCase {
    /**
     * setup() runs create, start, post-create, resume and visible, so the plugin is live and
     * resumed before any test body runs. JUnit makes a new instance per test, so each test gets
     * its own activity.
     */
    private final ActivityController<Client> controller = Robolectric.buildActivity(Client.class).setup();
    private final Client client = controller.get();
    /**
     * The cast holds because the activity registers a PluginCCLive under "cclive", which
     * ClientTest also asserts.
     */
    private final PluginCCLive live = (PluginCCLive) client.getPlugin("cclive");

    @Test
    public void playersFollowTheActivityUntilDestroyed() {
        // A one-element array lets the lambda store the shadow of the player the plugin creates; a
        // plain local could not be assigned from inside it.
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        // Registering media info for the URL lets the shadow player prepare it: 60000 is the
        // duration in ms and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://live.test/1"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        CCPlayer ccPlayer = live.createCCPlayer();
        ccPlayer.play("http://live.test/1");
        // Preparation completes only when the main looper runs its posted work, so the idle is
        // needed before STARTED can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // Pausing the activity pauses the player and resuming restarts it, so the plugin forwards
        // lifecycle events to the players it created.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        controller.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // After destroy the player is in END, and a later pause and resume leave it there, so a
        // destroyed player is no longer followed.
        live.destroyCCPlayer(ccPlayer);
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
        controller.pause().resume();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
        // Destroying null must return without throwing.
        live.destroyCCPlayer(null);
    }

    @Test
    public void chatMessagesComeBackInOrder() {
        // Each accepted message gives 0.
        assertEquals(0, live.controlMsg("hello", 1));
        assertEquals(0, live.controlMsg("world", 1));
        // fetchMsg returns every pending message, oldest first, in one array and empties the
        // queue, so the next call gives null rather than an empty array.
        assertArrayEquals(new String[] {"hello", "world"}, live.fetchMsg());
        assertNull(live.fetchMsg());
        // An empty message is refused with -1.
        assertEquals(-1, live.controlMsg("", 1));
    }

    /** Lists the decoders anew, as a new process reads them. */
    private boolean hardwareDecoderWith(String... decoders) {
        // The reset comes first so codecs from an earlier call don't linger; each call sees only
        // the names it is given.
        ShadowMediaCodecList.reset();
        for (String name : decoders) {
            // Every codec is an AVC decoder at 1280x720 with surface output, so only the name
            // differs between calls and decides the answer.
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720))
                            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                            .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build()).build());
        }
        return live.supportHardwareDecoder();
    }

    @Test
    public void hardwareDecoderIsOnlyAHardwareOne() {
        // No decoders gives false, and the two names in the second list are both refused. Adding
        // the vendor-named decoder makes the answer true, so the check goes by codec name, not by
        // the mere presence of an AVC decoder.
        assertFalse(hardwareDecoderWith());
        assertFalse(hardwareDecoderWith("c2.android.avc.decoder", "OMX.google.h264.decoder"));
        assertTrue(hardwareDecoderWith("c2.android.avc.decoder", "OMX.vendor.avc.decoder"));
    }

    @Test
    public void recordingWithAudioAsksForTheMicrophone() {
        // With audio on and the microphone not granted, startRecord returns -4 and requests
        // RECORD_AUDIO.
        live.setRecordConf(CCRecorder.CCVIDEO_QUALITY_HIGH, true);
        assertEquals(-4, live.startRecord("/sdcard/a.mp4"));
        assertEquals(RECORD_AUDIO, shadowOf(client).getLastRequestedPermission().requestedPermissions[0]);
        // Once the system reports that a rationale should be shown, the same call returns -3
        // instead.
        shadowOf(client.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        assertEquals(-3, live.startRecord("/sdcard/a.mp4"));
    }

    @Test
    public void recordStartWaitsForTheCaptureResult() {
        // The counter sits in an array so the callback lambda can increment it.
        int[] rejected = {0};
        CCRecorder.SharedCCRecorder().SetRejectCaptureScreenCallback(() -> rejected[0]++);
        live.setRecordConf(CCRecorder.CCVIDEO_QUALITY_LOW, false);
        // _startRecord returns 0 at once, but it only launches a screen-capture request with
        // request code 1; recording waits for onActivityResult.
        assertEquals(0, live._startRecord("/sdcard/a.mp4"));
        ShadowActivity.IntentForResult request = shadowOf(client).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        // A second start while the capture request is still outstanding is refused with -3.
        assertEquals(-3, live._startRecord("/sdcard/a.mp4"));
        // Stopping before the answer arrives makes the later cancelled result count for nothing,
        // so the reject callback stays at 0.
        live.stopRecord();
        client.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(0, rejected[0]);
        // Without a stop in between, a cancelled result calls the reject callback once and leaves
        // recording off, while the recorder keeps the path of the last start.
        assertEquals(0, live._startRecord("/sdcard/b.mp4"));
        client.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(1, rejected[0]);
        assertFalse(live.isRecording());
        assertEquals("/sdcard/b.mp4", CCRecorder.SharedCCRecorder().getMoviePath());
    }

    @Test
    public void recorderRules() {
        CCRecorder recorder = CCRecorder.SharedCCRecorder();
        // Each row is quality, width, height, fps and bitrate. Quality 9, outside 0 to 3, yields
        // the same size, rate and bitrate as 3, while getQuanlity still returns 9.
        int[][] presets = {{0, 640, 360, 20, 800000}, {1, 854, 480, 20, 1200000}, {2, 960, 540, 25, 1500000},
                {3, 1280, 720, 30, 2000000}, {9, 1280, 720, 30, 2000000}};
        for (int[] preset : presets) {
            recorder.setQuanlity(preset[0]);
            assertArrayEquals(preset, new int[] {recorder.getQuanlity(), recorder.getWdith(), recorder.getHeight(),
                    recorder.getFps(), recorder.getBitrate()});
        }
        // The bitmap is set with a width of 3; malformed JSON then leaves that width in place.
        recorder.setExternalWaterMarkBitmap(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888), 3);
        recorder.setExternalWaterMark("{not json");
        assertEquals(3, (int) ReflectionHelpers.getField(recorder, "mExternalWaterWidth"));
        // An empty string clears the width to 0 and drops the bitmap.
        recorder.setExternalWaterMark("");
        assertEquals(0, (int) ReflectionHelpers.getField(recorder, "mExternalWaterWidth"));
        assertNull(ReflectionHelpers.getField(recorder, "mExternalWaterMarkBitmap"));
        // Start and Stop both return -1 with no recording begun in this test.
        assertEquals(-1, recorder.Start());
        assertEquals(-1, recorder.Stop());
        recorder.setMoviePath("/sdcard/c.mp4");
        assertEquals("/sdcard/c.mp4", recorder.getMoviePath());
    }
}
