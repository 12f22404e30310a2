package com.netease.cc.screen_record.codec;

/**
 * Told when the user refuses the screen-capture request.
 */
public interface IRejectCaptureScreenCallback {
    void notifyRejectCaptureScreen();
}
