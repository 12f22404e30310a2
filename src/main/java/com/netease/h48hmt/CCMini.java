/*
 * Forwards start, close, control and data queries to static CCVoiceEngine calls using the stored
 * activity. control and getJsonData turn a null native result into an empty string.
 */
package com.netease.h48hmt;

import android.app.Activity;

import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;

public class CCMini {

    public CCMini(Activity context) {
        m_context = context;
    }

    public void start() {
        CCVoiceEngine.StartCCMini(m_context, false);
    }

    public void close() {
        CCVoiceEngine.CloseCCMini();
    }

    public String control(String json, int context) {
        JNIRetObject ret = CCVoiceEngine.ControlMini(json, context);

        if ( ret.result != null )
            return ret.result;

        return "";
    }

    public String getJsonData() {
        JNIRetObject ret = CCVoiceEngine.GetJsonData();
        if ( ret.result != null )
            return ret.result;
        return "";
    }

    private Activity m_context;
}
