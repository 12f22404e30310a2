// Stand-in for the NgVoice SDK's settings (see NgVoiceManager).
package com.netease.unisdk.ngvoice;

public class NgVoiceSettings {
    public String url;
    public String useragent;
    public String host;
    public String uid;
    public String tousers;
    /** The longest recording, in milliseconds. */
    public int maxDuration;
}
