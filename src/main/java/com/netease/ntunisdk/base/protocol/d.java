package com.netease.ntunisdk.base.protocol;

/**
 * Posted by ProtocolShowTask when there is nothing to show: closes the view if it is open.
 */
final class d implements Runnable {

    final ProtocolManager manager;

    d(ProtocolManager manager)
    {
        this.manager = manager;
    }

    public final void run() {
        manager.view.c();
    }
}
