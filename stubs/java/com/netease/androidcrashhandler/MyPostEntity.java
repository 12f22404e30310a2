// Stand-in for the crash SDK's report: string params in insertion order and attached files (see AndroidCrashHandler).
package com.netease.androidcrashhandler;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyPostEntity {
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    /** Attachment name to its File or its text. */
    private final Map<String, Object> mFiles = new LinkedHashMap<String, Object>();

    public MyPostEntity() {
    }

    public MyPostEntity(MyPostEntity other) {
        mParams.putAll(other.mParams);
        mFiles.putAll(other.mFiles);
    }

    public void setParam(String name, String value) {
        mParams.put(name, value);
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setFile(File file, String name, String mimeType) {
        mFiles.put(name, file);
    }

    public void setFile(String content, String name, String mimeType) {
        mFiles.put(name, content);
    }

    Map<String, Object> getFiles() {
        return mFiles;
    }
}
