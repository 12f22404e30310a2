/*
 * Checks the voice helper the activity exposes: its string settings, recording from the shadowed
 * microphone into WAV files under cache/ngvoice, and permission handling. It also covers upload,
 * download, translation, playback, cache clearing and the CCMini state. Results come back as
 * engine calls logged under neox_engine, so most checks run an action through engineAnswer and
 * compare the last call's text. The last argument of that text is 0 on success and a nonzero code
 * on failure. Microphone input comes from ShadowAudioRecord's source, which clearMicrophone resets
 * after each test.
 */
package com.netease.h48hmt;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.netease.neox.RequestCode;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoiceTest extends ClientCase {
    /**
     * These fields are built per test instance, so each test has its own started activity and
     * voice object.
     */
    private final Client client = start();
    private final cngvoice voice = client.getVoice();

    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** Grants the microphone and records a voice that ends by itself after a quarter second. */
    private File recorded(String name) throws Exception {
        shadowOf(client.getApplication()).grantPermissions(RECORD_AUDIO);
        // maxDuration is in ms: 250 ends the recording by itself after 0.25 s, which the callback
        // reports as 0.25.
        voice.setPropStr("maxDuration", "250");
        File wav = new File(client.getCacheDir(), "ngvoice/" + name);
        assertEquals("NativeOnRecordFinishCallBack(true, " + wav + ", 0.25, 0)", engineAnswer(() -> voice.startRecord(name)));
        return wav;
    }

    @Test
    public void settingsAreKeptUntilSetup() {
        for (String name : new String[] {"url", "useragent", "host", "uid", "maxDuration", "tousers"}) {
            voice.setPropStr(name, "42");
            assertEquals(name, "42", voice.getPropStr(name));
        }
        // Unknown names read as an empty string.
        assertEquals("", voice.getPropStr("volume"));
        // setup replaces maxDuration with 20000 and useragent with the project name, overwriting
        // the 42 written above.
        voice.setup();
        assertEquals("20000", voice.getPropStr("maxDuration"));
        assertEquals("h48hmt", voice.getPropStr("useragent"));
    }

    @Test
    public void recordStopsOrCancels() throws Exception {
        shadowOf(client.getApplication()).grantPermissions(RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Every sample is 16384, half of the 16-bit full scale of 32768, so getVoicePower
                // reads 0.5. The 10 ms sleep paces the reads like a live microphone.
                Arrays.fill(data, offset, offset + size, (short) 16384);
                try { Thread.sleep(10); } catch (InterruptedException e) { return 0; }
                return size;
            }
        });
        // A ten-minute limit, so this recording ends only through stopRecord.
        voice.setPropStr("maxDuration", "600000");
        voice.startRecord("a.wav");
        Thread.sleep(100);
        assertEquals(0.5f, voice.getVoicePower(), 0.01f);
        File wav = new File(client.getCacheDir(), "ngvoice/a.wav");
        assertTrue(engineAnswer(voice::stopRecord).matches("NativeOnRecordFinishCallBack\\(true, " + wav + ", [0-9.]+, 0\\)"));
        // A WAV header is 44 bytes, so a longer file holds samples.
        assertTrue(wav.length() > 44);
        // Power drops back to 0 once recording stops.
        assertEquals(0f, voice.getVoicePower(), 0f);

        int calls = engineCalls().size();
        voice.startRecord("b.wav");
        Thread.sleep(50);
        // The file may be removed after cancelRecord returns, hence the loop that waits up to
        // about 1 s. Cancelling sends the engine nothing.
        voice.cancelRecord();
        File cancelled = new File(client.getCacheDir(), "ngvoice/b.wav");
        for (int i = 0; i < 100 && cancelled.exists(); i++) Thread.sleep(10);
        assertFalse(cancelled.exists());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(calls, engineCalls().size());
    }

    @Test
    public void microphoneFailureIsReportedAs101() throws Exception {
        shadowOf(client.getApplication()).grantPermissions(RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // A read error gives a failed callback with code 101 and a duration of 0.00.
                return android.media.AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        File wav = new File(client.getCacheDir(), "ngvoice/x.wav");
        assertEquals("NativeOnRecordFinishCallBack(false, " + wav + ", 0.00, 101)", engineAnswer(() -> voice.startRecord("x.wav")));
    }

    @Test
    public void recordAsksForTheMicrophoneAndAnswersOnlyItsOwnRequest() throws Exception {
        String[] microphone = {RECORD_AUDIO};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        voice.setPropStr("maxDuration", "100");
        int calls = engineCalls().size();
        // A permission result that no recording asked for sends nothing, even after waiting 300 ms
        // and idling the looper.
        client.onRequestPermissionsResult(RequestCode.PERMISSIONS_REQUEST_RECORD_AUDIO, microphone, granted);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(calls, engineCalls().size());

        // Without the permission, startRecord fails at once with 1100 and an empty path, then
        // requests RECORD_AUDIO.
        assertEquals("NativeOnRecordFinishCallBack(false, , 0.00, 1100)", engineAnswer(() -> voice.startRecord("a.wav")));
        ShadowActivity.PermissionsRequest request = shadowOf(client).getLastRequestedPermission();
        assertArrayEquals(microphone, request.requestedPermissions);
        // Denying that request gives 101. Granting it resumes recording a.wav, which ends at the
        // 100 ms limit and reports 0.10.
        assertEquals("NativeOnRecordFinishCallBack(false, , 0.00, 101)", engineAnswer(() ->
                client.onRequestPermissionsResult(request.requestCode, microphone, new int[] {PackageManager.PERMISSION_DENIED})));
        assertTrue(engineAnswer(() -> client.onRequestPermissionsResult(request.requestCode, microphone, granted))
                .matches("NativeOnRecordFinishCallBack\\(true, .*/ngvoice/a\\.wav, 0\\.10, 0\\)"));
    }

    @Test
    public void uploadDownloadTranslateAndPlay() throws Exception {
        File wav = recorded("m.wav");
        // The third argument of the upload callback is the key that download and translation use.
        Matcher upload = Pattern.compile("NativeOnUploadFinishCallback\\(true, " + wav + ", (.+), 0\\)")
                .matcher(engineAnswer(() -> voice.uploadVoiceFile("m.wav")));
        assertTrue(upload.matches());
        String key = upload.group(1);

        File saved = new File(wav.getParent(), "d.wav");
        assertEquals("NativeOnDownloadFinishCallback(true, " + key + ", " + saved + ", 0)",
                engineAnswer(() -> voice.downloadVoiceFile(key, "d.wav")));
        assertEquals(wav.length(), saved.length());
        // With two downloads of one key back to back, the answer seen is for e.wav, and g.wav is
        // never written.
        assertEquals("NativeOnDownloadFinishCallback(true, " + key + ", " + wav.getParent() + "/e.wav, 0)",
                engineAnswer(() -> { voice.downloadVoiceFile(key, "e.wav"); voice.downloadVoiceFile(key, "g.wav"); }));
        assertFalse(new File(wav.getParent(), "g.wav").exists());
        // An unknown key fails with code 1 and an empty path; a missing file fails the upload with
        // code 1 and an empty key.
        assertEquals("NativeOnDownloadFinishCallback(false, no-such-key, , 1)",
                engineAnswer(() -> voice.downloadVoiceFile("no-such-key", "f.wav")));
        assertEquals("NativeOnUploadFinishCallback(false, " + wav.getParent() + "/none.wav, , 1)",
                engineAnswer(() -> voice.uploadVoiceFile("none.wav")));

        // The translation gives the length to one decimal, so the 0.25 s recording shows as 0.3.
        assertEquals("NativeOnTranslateFinishCallback(" + key + ", [voice message, 0.3 s], 0)",
                engineAnswer(() -> voice.getTranslation(key)));
        // Playback reports 0 for an existing file and 1 for a missing one.
        assertEquals("NativeOnPlaybackFinishCallback(0)", engineAnswer(() -> voice.startPlayback("m.wav")));
        assertEquals("NativeOnPlaybackFinishCallback(1)", engineAnswer(() -> voice.startPlayback("missing.wav")));
    }

    @Test
    public void clearCacheRemovesOnlyOldVoices() throws Exception {
        File folder = new File(client.getCacheDir(), "ngvoice");
        File old = new File(folder, "old.wav");
        File fresh = new File(folder, "fresh.wav");
        write(old, "old");
        write(fresh, "fresh");
        // The file backdated by an hour is removed when clearCache is called with 60, while the
        // one just written stays.
        old.setLastModified(System.currentTimeMillis() - 3600 * 1000);
        voice.clearCache(60);
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void ccMiniKeepsItsStateWhileStarted() {
        CCMini mini = client.getCCMini();
        // Before start, control returns an empty string. After start it returns the state JSON
        // with the change applied, invalid JSON returns empty, and close clears the state.
        assertEquals("", mini.control("{\"mic\":1}", 0));
        mini.start();
        assertTrue(mini.control("{\"mic\":1}", 0).contains("\"mic\":1"));
        assertTrue(mini.getJsonData().contains("\"mic\":1"));
        assertEquals("", mini.control("not json", 0));
        mini.close();
        assertEquals("", mini.getJsonData());
    }
}
