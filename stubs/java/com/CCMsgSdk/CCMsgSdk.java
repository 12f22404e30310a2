// Stand-in for the CC message SDK, whose chat service can't be had: it loops each command back as a message.
package com.CCMsgSdk;

import java.util.ArrayList;
import java.util.List;

public class CCMsgSdk {
    private static final CCMsgSdk sInstance = new CCMsgSdk();
    private final List<String> mMessages = new ArrayList<String>();

    public static CCMsgSdk shareInstance() {
        return sInstance;
    }

    /**
     * 0 when the command was sent, -1 for a null or empty one.
     */
    public synchronized int control(String command, int level) {
        if (command == null || command.isEmpty())
            return -1;
        mMessages.add(command);
        return 0;
    }

    /**
     * The messages received since the last fetch, oldest first.
     */
    public synchronized List<String> fetchMessage() {
        List<String> messages = new ArrayList<String>(mMessages);
        mMessages.clear();
        return messages;
    }
}
