// Stand-in for the crash SDK's uploader. The crash-report server can't be had: each report is delivered
// to an outbox, files/crashhunter/<endpoint>/<report>/, holding "params" (name=value lines) and the
// attachments under their names.
package com.netease.androidcrashhandler;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

public class MyNetworkUtils {
    private static final String TAG = "MyNetworkUtils";
    private final MyPostEntity mDefaultPostEntity = new MyPostEntity();

    public MyPostEntity getDefaultPostEntity() {
        return mDefaultPostEntity;
    }

    public void post(MyPostEntity entity) {
        deliver(entity, "post");
    }

    public void postScriptError(MyPostEntity entity) {
        deliver(entity, "script");
    }

    private void deliver(MyPostEntity entity, String endpoint) {
        File outbox = new File(AndroidCrashHandler.getInstance().getContext().getFilesDir(), "crashhunter");
        File report = new File(outbox, endpoint + "/" + UUID.randomUUID());
        report.mkdirs();
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> param : entity.getParams().entrySet()) {
            params.append(param.getKey()).append('=').append(param.getValue()).append('\n');
        }
        write(new File(report, "params"), params.toString().getBytes(Charset.forName("UTF-8")));
        for (Map.Entry<String, Object> file : entity.getFiles().entrySet()) {
            try {
                Object content = file.getValue();
                write(new File(report, file.getKey()), content instanceof File
                        ? readAll((File) content)
                        : ((String) content).getBytes(Charset.forName("UTF-8")));
            } catch (IOException e) {
                Log.w(TAG, "skipped " + file.getKey() + ": " + e);
            }
        }
        Log.i(TAG, "report delivered to " + report);
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static void write(File file, byte[] bytes) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "writing " + file + " failed: " + e);
        }
    }
}
