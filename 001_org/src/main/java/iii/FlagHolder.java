package iii;

/** Flag holder that NativeHandle2 stores into and nothing reads. */
public class FlagHolder {
    private static String[] names;

    public static void setNames(String[] value) {
        names = value;
    }
}
