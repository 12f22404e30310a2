// Stand-in for the CC voice engine's call result (see CCVoiceEngine).
package com.netease.cc.voice;

public class JNIRetObject {
    public String result;

    public JNIRetObject(String result) {
        this.result = result;
    }
}
