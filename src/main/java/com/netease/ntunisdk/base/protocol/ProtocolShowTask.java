/*
 * Runs off the UI thread to load the protocol text, parse it as HTML and give the view the text
 * and its link spans. It then posts a show or close task to the activity's UI thread. With
 * showCompact false, the view is closed unless the provider says this uid still needs acceptance.
 */
package com.netease.ntunisdk.base.protocol;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.netease.ntunisdk.base.UniSdkUtils;

final class ProtocolShowTask implements Runnable {

    final ProtocolManager manager;
    final boolean showCompact;
    final String uid;

    ProtocolShowTask(ProtocolManager manager, boolean showCompact, String uid)
    {
        this.manager = manager;
        this.showCompact = showCompact;
        this.uid = uid;
    }

    public final void run() {
        // Loads the text here on the worker thread, before needsAcceptance and getText are
        // consulted.
        manager.provider.loadText();

        // Without a forced compact view, it is only shown when the provider requires it for this uid
        if (!showCompact && !manager.provider.needsAcceptance(uid)) {
            UniSdkUtils.i("UniSDK-protocol-manager", "no need showCompactView ");
            manager.activity.runOnUiThread(new ProtocolViewCloseTask(manager));
            return;
        }

        try {
            String htmlText = manager.provider.getText();
            // Null or empty text closes the view and returns before parsing.
            if (TextUtils.isEmpty(htmlText)) {
                UniSdkUtils.i("UniSDK-protocol-manager", "empty  ProtocolText");
                manager.activity.runOnUiThread(new ProtocolViewCloseTask(manager));
                return;
            }
            // The text is trimmed before parsing, and URL spans across the whole parsed text are
            // collected for the view.
            Spanned sp = Html.fromHtml(htmlText.trim());
            URLSpan[] spanArr = sp.getSpans(0, sp.length(), URLSpan.class);
            manager.view.setText(sp);
            manager.view.setLinks(spanArr);
        } catch (Exception e) {
            UniSdkUtils.e("UniSDK-protocol-manager", "text fromHtml Exception : " + e.getMessage());
            manager.activity.runOnUiThread(new ProtocolViewCloseTask(manager));
        }
        // The show task runs on the UI thread after the text and links have been handed over.
        manager.activity.runOnUiThread(new ProtocolViewShowTask(this));
    }
}
