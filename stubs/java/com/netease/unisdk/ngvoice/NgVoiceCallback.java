// Stand-in for the NgVoice SDK's callback; its calls arrive on the main thread (see NgVoiceManager).
package com.netease.unisdk.ngvoice;

public interface NgVoiceCallback {
    void onRequestPermissions(boolean success);

    void onRecordFinish(boolean success, String voiceFilePath, float duration, String errorMsg);

    void onUploadFinish(boolean success, String filePath, String key);

    void onTranslateFinish(String key, String translatedText);

    void onDownloadFinish(boolean success, String key, String voiceFilePath);

    void onPlaybackFinish(boolean success);
}
