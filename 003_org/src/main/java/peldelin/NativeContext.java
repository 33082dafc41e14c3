package peldelin;

public class NativeContext {

  public static native long faluojr(String name);

  public static native String fdo(long handle, String resource, String format);

  public static native boolean ltyjcwjf(long handle, Object client);

  public static native int kddkrt(long handle);

  public static native String eaczgbranl(long handle);

  public static native void hyak(long handle);

}
