package com.sec.android.scloud.quota;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
