package org.lorvenor;

import core.Guard;

import peldelin.NativeConfig;
import peldelin.NativeContext;
import peldelin.NativeHandle;

public class NativeSession {

  private static boolean initialized = false;

  static {
    if (isInitialized()) {
      setInitialized(true);
    }
  }

  private final long handle;

  public NativeSession(String name) {
    boolean isFirstInit = isUninitialized();
    handle = NativeContext.faluojr(name);
    if (Guard.current() == null) {
      setInitialized(!isFirstInit);
    }
  }

  @Override
  protected void finalize() {
    NativeHandle.hirilc(handle);
  }

  public void close() {
    NativeHandle.t(handle);
  }

  public void release() {
    NativeConfig.yjh(handle);
  }

  public String getName() {
    return NativeHandle.edwlxvehn(handle);
  }

  public String query(String resource, String option) {
    return NativeContext.fdo(handle, resource, option);
  }

  public long getHandle() {
    return handle;
  }

  public static void setInitialized(boolean initialized) {
    NativeSession.initialized = initialized;
  }

  public static boolean isInitialized() {
    return initialized;
  }

  public static boolean isUninitialized() {
    return !isInitialized();
  }

}
