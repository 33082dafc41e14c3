package obf;

public class Yzf {
    private static int state;
    static {
        if (getState() == 0) {
            setState(51);
        }
    }

    public static native long cgl(long handle);
    public static native Object ofzxkb(long handle, Object input, String key);
    public static native String vp(long handle);
    public static native boolean wfzpv(long handle);
    public static void setState(int value) {
        state = value;
    }
    public static int getState() {
        return state;
    }
    public static int getDefaultCode() {
        return getState() == 0 ? 80 : 0;
    }
}
