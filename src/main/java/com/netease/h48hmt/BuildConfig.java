package com.netease.h48hmt;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
