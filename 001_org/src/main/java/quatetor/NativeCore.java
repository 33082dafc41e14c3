package quatetor;

public class NativeCore {
    public static native long elbf(String classname);
    public static native Object zmuiiwgd(long handle, Object obj, String fieldname);
    public static native boolean xdptt(long handle, Object obj);
    public static native int joal(long fd, Object obj, String classname);
    public static native void orba(long handle);
    public static native String jheof(long handle);
    public static native String rkxbc(long fd);
    public static native int qyi(long fd);
}
