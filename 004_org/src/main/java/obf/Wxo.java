package obf;

public class Wxo {
    public static native void esunut(long handle);
    public static native int gaiydzfb(long handle, int id, Object value);
    public static native void iws(long handle);
    public static native boolean wlanoizez(long handle, String input, int code);
    public static native String ihzufzlez(long handle);
    public static native String o(long handle);
    public static native int indcpmrhm(long handle);
}
