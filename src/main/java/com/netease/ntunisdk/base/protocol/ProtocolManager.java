/*
 * Coordinates showing protocol text for a user. The constructor builds the view and the data
 * provider around one Activity. showProtocol hands loading to a background ProtocolShowTask, which
 * reaches provider, view and activity directly through these package fields. saveUid records
 * acceptance through the provider.
 */
package com.netease.ntunisdk.base.protocol;

import android.app.Activity;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.data.ProtocolData;
import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;
import com.netease.ntunisdk.base.protocol.view.ProtocolView;

@SuppressWarnings("WeakerAccess")
public final class ProtocolManager {

    Activity activity;
    ProtocolProvider provider;
    ProtocolView view;

    public ProtocolManager(final Activity activity)
    {
        this.activity = activity;
        this.view = new ProtocolView(activity, this);
        this.provider = new ProtocolProvider(activity);
    }

    public final ProtocolData getData() {
        return this.provider.getData();
    }

    public final void handleConfigurationChanged() {
        UniSdkUtils.i("UniSDK-protocol-manager", "handleOnConfigurationChanged");
        // The null check lets configuration changes pass through safely even without a view.
        if (view != null) view.onConfigurationChanged();
    }

    public final void showProtocol(String uid, boolean showCompact) {
        UniSdkUtils.i("UniSDK-protocol-manager", "showProtocol >> uid = " + uid);
        // The uid is set on the view on the calling thread before the background task starts.
        this.view.setUid(uid);
        (new Thread(new ProtocolShowTask(this, showCompact, uid))).start();
    }

    public final void saveUid(String uid) {
        this.provider.saveAccepted(uid);
    }

}
