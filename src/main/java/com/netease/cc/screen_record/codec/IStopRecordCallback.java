package com.netease.cc.screen_record.codec;

/**
 * Told when a recording has stopped, by quit or by an error.
 */
public interface IStopRecordCallback {
    void notifyStopRecording();
}
