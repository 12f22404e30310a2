package com.netease.h48hmt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the game as the host does and reads what reached the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ClientCase {
    static Client start() {
        return Robolectric.buildActivity(Client.class).setup().get();
    }

    /** Runs what workers post to the main thread until done, for 5 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500; i++) {
            main.idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Makes the call and waits for what it sends the engine. */
    static String engineAnswer(Runnable call) throws InterruptedException {
        int before = engineCalls().size();
        call.run();
        await(() -> engineCalls().size() > before);
        return lastEngineCall();
    }

    static List<String> engineCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("neox_engine")) calls.add(item.msg);
        return calls;
    }

    static String lastEngineCall() {
        List<String> calls = engineCalls();
        return calls.get(calls.size() - 1);
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
