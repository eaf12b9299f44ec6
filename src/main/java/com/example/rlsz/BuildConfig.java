package com.example.rlsz;

/**
 * 自动生成的常量的相关类。
 */
public final class BuildConfig {
  public final static boolean DEBUG = true;
}
