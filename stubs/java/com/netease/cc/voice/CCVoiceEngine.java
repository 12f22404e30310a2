// Stand-in for the CC voice engine, a native voice-chat engine with its servers, which is not rebuilt:
// it keeps the engine's state as a JSON object that control commands change while it is started.
package com.netease.cc.voice;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class CCVoiceEngine {
    private static final JSONObject sState = new JSONObject();
    private static boolean sStarted = false;

    public static synchronized void StartCCMini(Activity activity, boolean debug) {
        sStarted = true;
    }

    public static synchronized void CloseCCMini() {
        sStarted = false;
    }

    /**
     * Applies the command's fields to the state; the result is the state, or null while stopped
     * or for a command that is not a JSON object.
     */
    public static synchronized JNIRetObject ControlMini(String json, int context) {
        if (!sStarted)
            return new JNIRetObject(null);
        try {
            JSONObject command = new JSONObject(json);
            for (Iterator<String> keys = command.keys(); keys.hasNext(); ) {
                String key = keys.next();
                sState.put(key, command.get(key));
            }
        } catch (JSONException | NullPointerException e) {
            return new JNIRetObject(null);
        }
        return GetJsonData();
    }

    public static synchronized JNIRetObject GetJsonData() {
        return new JNIRetObject(sStarted ? sState.toString() : null);
    }
}
