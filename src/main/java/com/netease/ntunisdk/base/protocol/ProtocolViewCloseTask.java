package com.netease.ntunisdk.base.protocol;

/**
 * Posted by ProtocolShowTask when there is nothing to show: closes the view if it is open.
 */
final class ProtocolViewCloseTask implements Runnable {

    final ProtocolManager manager;

    ProtocolViewCloseTask(ProtocolManager manager)
    {
        this.manager = manager;
    }

    public final void run() {
        manager.view.close();
    }
}
