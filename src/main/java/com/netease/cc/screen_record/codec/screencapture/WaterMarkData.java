package com.netease.cc.screen_record.codec.screencapture;

/**
 * The built-in watermark of local recordings, a base64 PNG; CCRecorder decodes it once.
 */
public class WaterMarkData {
    // A plain orange bar, standing in for the product's mark.
    public static String base64WaterMarkString =
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAICAYAAADwdn+XAAAAFUlEQVR42mP438NwghLMMGrAcDAAAIX6KZBlVCuhAAAAAElFTkSuQmCC";
}
