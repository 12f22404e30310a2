package com.netease.ntunisdk.base.protocol.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The protocol text and who accepted it. The text ships with the app as an asset, and acceptances
 * are kept in the app's preferences.
 */
public final class ProtocolProvider {

    static final String ASSET = "unisdk_protocol.html";

    final Activity activity;
    final ProtocolData data = new ProtocolData();

    public ProtocolProvider(Activity activity)
    {
        this.activity = activity;
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("unisdk_protocol", Context.MODE_PRIVATE);
    }

    /**
     * Loads the text; a missing asset leaves it empty.
     */
    public final void loadText() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = activity.getAssets().open(ASSET)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            data.text = out.toString("UTF-8");
        } catch (IOException e) {
            UniSdkUtils.e("UniSDK-protocol-provider", "load " + ASSET + " failed: " + e.getMessage());
            data.text = "";
        }
    }

    /**
     * True while uid has not accepted the protocol.
     */
    public final boolean needsAcceptance(String uid) {
        return !preferences().getBoolean("accepted_" + uid, false);
    }

    public final String getText() {
        return data.text;
    }

    /**
     * Records that uid accepted the protocol.
     */
    public final void saveAccepted(String uid) {
        preferences().edit().putBoolean("accepted_" + uid, true).apply();
    }

    public final ProtocolData getData() {
        return data;
    }
}
