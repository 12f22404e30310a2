/*
 * Checks the user-protocol dialog raised by the activity's ProtocolManager. show() asks for it as
 * the engine does, then uses await from ClientCase to run posted main-thread work until the latest
 * dialog reaches the wanted showing state. Acceptance is remembered per uid and rejection is not,
 * while passing true as the second argument shows the dialog again anyway.
 */
package com.netease.h48hmt;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.res.Configuration;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.netease.ntunisdk.base.protocol.ProtocolManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ProtocolTest extends ClientCase {
    private final ActivityController<Client> controller = Robolectric.buildActivity(Client.class).setup();
    private final ProtocolManager protocol = controller.get().getProtocolManager();

    /** Asks for the protocol as the engine does, and waits until the dialog is showing or closed. */
    private Dialog show(String uid, boolean showCompact, boolean showing) throws InterruptedException {
        protocol.showProtocol(uid, showCompact);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() == showing);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void acceptedProtocolIsNotShownAgainUnlessForced() throws Exception {
        Dialog dialog = show("u1", false, true);
        TextView text = dialog.findViewById(R.id.unisdk_protocol_tv);
        assertTrue(text.getText().toString().startsWith("Welcome."));
        // The text starts with the welcome line and carries two link spans.
        assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
        dialog.findViewById(R.id.unisdk_protocol_accept_btn).performClick();
        assertFalse(dialog.isShowing());
        // u2 has not accepted yet, so its dialog shows.
        show("u2", false, true);
        // u1 accepted above, so no dialog shows for it unless showCompact is true.
        show("u1", false, false);
        show("u1", true, true);
    }

    @Test
    public void rejectedProtocolIsShownAgain() throws Exception {
        Dialog dialog = show("u3", false, true);
        // Rejecting closes the dialog, but the same uid is asked again on the next request.
        dialog.findViewById(R.id.unisdk_protocol_reject_btn).performClick();
        assertFalse(dialog.isShowing());
        show("u3", false, true);
    }

    @Test
    public void dataAndConfigurationChange() throws Exception {
        show("u4", false, true);
        assertTrue(protocol.getData().text.contains("Terms of Service"));
        // A configuration change leaves the dialog showing.
        controller.configurationChange(new Configuration());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
