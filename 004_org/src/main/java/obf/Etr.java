package obf;

public class Etr {
    public static native long fdwvuptdv(String s);
    public static native String gdcus(long handle, String key, String fallback);
    public static native int llyye(long handle, Object value, String key);
    public static native boolean oyd(long handle, Object value, String key);
    public static native int qywuojbd(long handle, int id);
    public static native int upulhqunkk(long handle);
}
