/*
 * Checks the crash-reporting plugin: its start parameters, and how an uncaught exception becomes a
 * report folder under files/crashhunter/post. That folder holds params, a trace and copies of the
 * engine files named in the neox.crash_files property. It also checks how script errors and
 * messages are filed as separate reports. Tests change the process-wide default uncaught-exception
 * handler and a system property, so restore() puts both back after each test.
 */
package com.netease.h48hmt;

import static org.junit.Assert.*;

import android.os.Build;

import com.netease.neox.PluginCrashHunter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class CrashHunterTest extends ClientCase {
    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        System.clearProperty("neox.crash_files");
    }

    /**
     * Asserts that exactly one report folder exists under the endpoint and returns it.
     */
    private static File onlyReport(Client client, String endpoint) {
        File[] reports = new File(client.getFilesDir(), "crashhunter/" + endpoint).listFiles();
        assertEquals(1, reports.length);
        return reports[0];
    }

    @Test
    public void startSetsProjectAndKey() {
        PluginCrashHunter hunter = (PluginCrashHunter) start().getPlugin("crashhunter");
        assertEquals("h48hmt", hunter.getParam("project"));
        assertEquals("invalid", hunter.getParam("appkey"));
    }

    @Test
    public void crashIsReportedWithTheEngineFilesThenHandedOn() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        write(new File(files, "engine.log"), "engine state");
        // The property is a comma-separated list of files to attach; gone.dmp is never written, so
        // only engine.log should be copied.
        System.setProperty("neox.crash_files", files + "/engine.log," + files + "/gone.dmp");
        Throwable[] handedOn = new Throwable[1];
        // This handler is installed before start, and the plugin's handler is expected to pass the
        // crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn[0] = error);
        // start runs twice, yet the test still expects exactly one report for the crash.
        start();
        Client client = start();
        RuntimeException crash = new RuntimeException("boom");
        // Throwing on a new thread sends the exception through the default handler; join waits
        // until that handling is over.
        Thread game = new Thread(() -> { throw crash; });
        game.start();
        game.join();

        assertSame(crash, handedOn[0]);
        String identity = com.netease.androidcrashhandler.AndroidCrashHandler.getInstance().getCrashIdentity();
        File report = onlyReport(client, "post");
        // The params file holds key=value lines, and the crash files are named after the crash
        // identity.
        assertTrue(read(new File(report, "params")).contains("identify=" + identity + "\nerror_type=CRASH\n"));
        assertTrue(read(new File(report, identity + ".trace")).contains("RuntimeException: boom"));
        assertEquals("engine state", read(new File(report, identity + "_engine.log.other")));
        assertFalse(new File(report, identity + "_gone.dmp.other").exists());
    }

    @Test
    public void paramsAreKeptOnTheDefaultReport() {
        PluginCrashHunter hunter = (PluginCrashHunter) start().getPlugin("crashhunter");
        // setGameVersion is stored under res_version, and keys never set read as null.
        hunter.setGameVersion("1.2.3");
        hunter.setParam("server", "s1");
        assertEquals("1.2.3", hunter.getParam("res_version"));
        assertEquals("s1", hunter.getParam("server"));
        assertNull(hunter.getParam("unknown"));
    }

    @Test
    public void scriptErrorsAndMessagesAreSeparateReports() throws Exception {
        Client client = start();
        PluginCrashHunter hunter = (PluginCrashHunter) client.getPlugin("crashhunter");
        // Script errors go to the script endpoint as <id>.script; messages go to post with
        // error_type=OTHER as <id>.other.
        hunter.postScriptError("s1", "script trace");
        hunter.postHunterMessage("m1", "a message");
        File script = onlyReport(client, "script");
        assertTrue(read(new File(script, "params")).endsWith("identify=s1\n"));
        assertEquals("script trace", read(new File(script, "s1.script")));
        File message = onlyReport(client, "post");
        assertTrue(read(new File(message, "params")).endsWith("identify=m1\nerror_type=OTHER\n"));
        assertEquals("a message", read(new File(message, "m1.other")));
        // identify and error_type are written into each report without being left in the plugin's
        // own params.
        assertNull(hunter.getParam("identify"));
        assertNull(hunter.getParam("error_type"));
    }

    @Test
    public void deviceInfoByKey() {
        PluginCrashHunter hunter = (PluginCrashHunter) start().getPlugin("crashhunter");
        // An unknown key or a null key gives null.
        assertEquals(Build.MODEL, hunter.getDeviceInfo("model"));
        assertNull(hunter.getDeviceInfo("unknown"));
        assertNull(hunter.getDeviceInfo(null));
    }
}
