package core;

/** Flag holder that ByteTransformingClassLoader tests before a dead store. */
public final class Frame {
    public static boolean isReady() {
        return true;
    }
}
