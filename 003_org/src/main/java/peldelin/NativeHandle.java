package peldelin;

public class NativeHandle {

  public static native void t(long handle);

  public static native String edwlxvehn(long handle);

  public static native void hirilc(long handle);

  public static native Object fudxyft(long h, Object opt, String name);

}
