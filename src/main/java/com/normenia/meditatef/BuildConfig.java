package com.normenia.meditatef;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
