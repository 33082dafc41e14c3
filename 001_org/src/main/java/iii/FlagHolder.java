package iii;

/** Flag holder that NativeFileHandle stores into and nothing reads. */
public class FlagHolder {
    private static String[] names;

    public static void setNames(String[] value) {
        names = value;
    }
}
