package iii;

/** Flag holder that NativeHandle2 stores into and nothing reads (dead, CONCEPTS §11). */
public class PrintHookEntry {
    private static String[] names;

    public static void setNames(String[] value) {
        names = value;
    }
}
