package obf;

public class Iyf {
    public static native void fvfhx(long handle);
    public static native void chmoiuyqd(long handle, Object value, String key);
    public static native long s(String path);
    public static native byte[] fhtblr(long handle, String key);
    public static native int xrjjowols(long handle);
    public static native String ttphp(long handle);
    public static native void tvuohx(long handle);
}
