package obf;

public class Gcy {
    public static native String aqv(long handle);
    public static native String m(long handle, String prefix, String suffix, int index);
    public static native boolean ljbh(long handle, Object value);
}
