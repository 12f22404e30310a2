/*
 * Checks how the game activity starts and relays events: which plugins it registers, when the
 * engine is told to resume, and how patched engine libraries in the external Documents folder are
 * copied into the files folder. It also checks that each lifecycle and input callback reaches
 * every registered plugin in registration order. Engine calls are read back from the log under the
 * neox_engine tag through the ClientCase helpers. The patch test sets the static
 * NeoXClient.forbidden_so to false before starting and again at the end, because that static
 * outlives one activity.
 */
package com.netease.h48hmt;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

import com.netease.neox.IPlugin;
import com.netease.neox.NeoXClient;
import com.netease.neox.PluginCCLive;
import com.netease.neox.PluginCrashHunter;
import com.netease.neox.PluginNeoXView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ClientTest extends ClientCase {
    @Test
    public void startsWithItsPluginsAndResumesTheEngine() {
        // Only create and start run here, so the plugins and the keep-screen-on flag must already
        // be in place before the engine is resumed.
        ActivityController<Client> controller = Robolectric.buildActivity(Client.class).create().start();
        Client client = controller.get();
        assertTrue(client.getPlugin("neoxview") instanceof PluginNeoXView);
        assertTrue(client.getPlugin("cclive") instanceof PluginCCLive);
        assertTrue(client.getPlugin("crashhunter") instanceof PluginCrashHunter);
        assertNotEquals(0, client.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // NativeOnResume is sent only once resume runs.
        assertFalse(engineCalls().contains("NativeOnResume()"));
        controller.resume();
        assertEquals("NativeOnResume()", lastEngineCall());
    }

    @Test
    public void hotPatchedEngineIsCopiedUnlessTheLastPatchedStartCrashed() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File docs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Documents");
        // On start, cpa and ppa in Documents are copied to libclient.so and libNetHTProtect.so in
        // the files folder and then deleted.
        write(new File(docs, "cpa"), "patched engine");
        write(new File(docs, "ppa"), "patched protect");
        // The copy happens only while forbidden_so is false.
        NeoXClient.forbidden_so = false;
        start();
        assertEquals("patched engine", read(new File(files, "libclient.so")));
        assertEquals("patched protect", read(new File(files, "libNetHTProtect.so")));
        assertFalse(new File(docs, "cpa").exists() || new File(docs, "ppa").exists());
        // A clean copy leaves no so_crashed marker behind.
        assertFalse(new File(docs, "so_crashed").exists());

        // With so_crashed present, start sets forbidden_so, leaves the new cpa in place and keeps
        // the library copied earlier.
        write(new File(docs, "so_crashed"), "");
        write(new File(docs, "cpa"), "second patch");
        start();
        assertTrue(NeoXClient.forbidden_so);
        assertTrue(new File(docs, "cpa").exists());
        assertEquals("patched engine", read(new File(files, "libclient.so")));
        NeoXClient.forbidden_so = false;
    }

    @Test
    public void everyEventReachesEveryPluginInOrder() {
        final List<String> calls = new ArrayList<>();
        ActivityController<Client> controller = Robolectric.buildActivity(Client.class).setup();
        Client client = controller.get();
        for (final String name : new String[] {"first", "second"}) {
            // Each plugin is a dynamic proxy that answers getName with its own name and records
            // every other call as name.method. Returning null suits the void callbacks.
            client.registerPlugin((IPlugin) Proxy.newProxyInstance(IPlugin.class.getClassLoader(),
                    new Class<?>[] {IPlugin.class}, (proxy, method, args) -> {
                        if (method.getName().equals("getName")) return name;
                        calls.add(name + "." + method.getName());
                        return null;
                    }));
        }
        assertNotNull(client.getPlugin("second"));
        assertNull(client.getPlugin("unknown"));
        // The controller drives each lifecycle step; the remaining three callbacks are invoked on
        // the activity directly.
        controller.pause().stop().restart().resume().windowFocusChanged(true)
                .configurationChange(new Configuration()).newIntent(new Intent()).saveInstanceState(new Bundle());
        client.onActivityResult(1, 0, null);
        client.onRequestPermissionsResult(2, new String[] {"android.permission.CAMERA"}, new int[] {0});
        client.onBackPressed();
        List<String> expected = new ArrayList<>();
        // Both plugins are expected per event, first before second, so each event reaches all
        // plugins before the next event is sent.
        for (String event : new String[] {"onPause", "onStop", "onRestart", "onResume", "onWindowFocusChanged",
                "onConfigurationChanged", "onNewIntent", "onSaveInstanceState", "onActivityResult",
                "onRequestPermissionsResult", "onBackPressed"}) {
            expected.add("first." + event);
            expected.add("second." + event);
        }
        assertEquals(expected, calls);
    }

    @Test
    public void dataAndObbPaths() {
        Client client = start();
        // The engine root is the app's external files folder. The OBB path is built from external
        // storage, the package name and version 1 in the main.<version>.<package>.obb form.
        assertEquals(client.getExternalFilesDir(null).getPath(), NeoXClient.m_neox_root);
        assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/com.netease.h48hmt/main.1.com.netease.h48hmt.obb",
                client.getObbFilePath());
    }
}
