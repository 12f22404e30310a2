package com.netease.ntunisdk.base.protocol;

/**
 * Posted by ProtocolShowTask once the text is parsed: shows the protocol on the UI thread.
 */
final class ProtocolViewShowTask implements Runnable {

    final ProtocolShowTask task;

    ProtocolViewShowTask(ProtocolShowTask task)
    {
        this.task = task;
    }

    public final void run() {
        task.manager.view.show();
    }
}
