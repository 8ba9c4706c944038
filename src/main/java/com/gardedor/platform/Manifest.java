package com.gardedor.platform;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Generated from the app manifest. Change the permission there, not in this constant.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.gardedor.platform.permission.JPUSH_MESSAGE";
  }
}
