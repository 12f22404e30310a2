/*
 * Holds whether the display has a cutout and its safe-area edges, each starting at -1.
 */
package com.netease.h48hmt;

class CutOutInfo {

    public boolean mIsCutOut = false;

    public int  mSafeAreaLeft  = -1;
    public int  mSafeAreaRight = -1;
    public int  mSafeAreaTop   = -1;
    public int  mSafeAreaBottom= -1;

    public CutOutInfo() {}
}
