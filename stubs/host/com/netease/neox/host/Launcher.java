// Stand-in for the Android host that starts the game: it runs Client under Robolectric through one life
// (create, start, resume, pause, stop, destroy) and prints the log to the terminal.
package com.netease.neox.host;

import com.netease.h48hmt.Client;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(Client.class).create().start().resume().pause().stop().destroy();
    }
}
