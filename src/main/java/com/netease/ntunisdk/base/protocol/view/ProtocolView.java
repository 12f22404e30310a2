package com.netease.ntunisdk.base.protocol.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.h48hmt.R;
import com.netease.ntunisdk.base.protocol.ProtocolManager;

/**
 * The protocol dialog. The text and links are kept from any thread and applied on the UI thread
 * by show().
 */
public final class ProtocolView {

    final ProtocolManager manager;
    final Dialog dialog;
    final TextView textView;
    volatile String uid;
    volatile Spanned text;
    volatile URLSpan[] links;

    public ProtocolView(Activity activity, ProtocolManager manager)
    {
        this.manager = manager;
        this.dialog = new Dialog(activity);
        dialog.setContentView(R.layout.unisdk_protocol_view);
        textView = dialog.findViewById(R.id.unisdk_protocol_tv);
        dialog.findViewById(R.id.unisdk_protocol_accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolView.this.manager.saveUid(uid);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.unisdk_protocol_reject_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final void setText(Spanned text) {
        this.text = text;
    }

    public final void setLinks(URLSpan[] links) {
        this.links = links;
    }

    /**
     * Shows the kept text; its links are clickable when it has any, and it scrolls either way.
     */
    public final void show() {
        textView.setText(text);
        textView.setMovementMethod(links != null && links.length > 0
                ? LinkMovementMethod.getInstance() : ScrollingMovementMethod.getInstance());
        dialog.show();
        applySize();
    }

    public final void close() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    /**
     * After a configuration change the window gets its size for the new screen.
     */
    public final void onConfigurationChanged() {
        if (dialog.isShowing()) applySize();
    }

    private void applySize() {
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
