/*
 * Declares the native entry points through which the Java side reports finished voice recording,
 * upload, translation, download and playback to the engine, each with a result code.
 */
package com.netease.neox;

/**
 * Voice results for the engine; libclient.so implements these.
 */
public class NativeInterface {
	public static native void NativeOnRecordFinishCallBack(boolean success, String filePath, float duration, int code);

	public static native void NativeOnUploadFinishCallback(boolean success, String filePath, String key, int code);

	public static native void NativeOnTranslateFinishCallback(String key, String translatedText, int code);

	public static native void NativeOnDownloadFinishCallback(boolean success, String key, String filePath, int code);

	public static native void NativeOnPlaybackFinishCallback(int code);
}
