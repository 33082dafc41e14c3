package core;

/** Flag holder that ByteTransformingClassLoader tests before a dead store (CONCEPTS §11). */
public final class Frame {
    public static boolean isReady() {
        return true;
    }
}
