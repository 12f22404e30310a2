package com.netease.ntunisdk.base.protocol;

import android.app.Activity;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;

@SuppressWarnings("WeakerAccess")
public final class ProtocolManager {

    Activity activity;
    ProtocolProvider provider;
    com.netease.ntunisdk.base.protocol.view.a view;

    /**
     * Provider and view both take the activity, and the view also holds this manager.
     */
    public ProtocolManager(final Activity activity)
    {
        this.activity = activity;
        this.view = new com.netease.ntunisdk.base.protocol.view.a(activity, this);
        this.provider = new ProtocolProvider(activity);
    }

    public final com.netease.ntunisdk.base.protocol.data.a getData() {
        return this.provider.c();
    }

    public final void handleConfigurationChanged() {
        UniSdkUtils.i("UniSDK-protocol-manager", "handleOnConfigurationChanged");
        if (view != null) view.d();
    }

    /**
     * The view is updated on the caller's thread; the rest of the work runs on a new thread.
     */
    public final void showProtocol(String uid, boolean showCompact) {
        UniSdkUtils.i("UniSDK-protocol-manager", "showProtocol >> uid = " + uid);
        this.view.a(uid);
        (new Thread(new ProtocolShowTask(this, showCompact, uid))).start();
    }

    public final void saveUid(String uid) {
        this.provider.b(uid);
    }

}
