package common;

/** Element type of the hook array {@link org.lorvenor.PaintSource} holds (a flag holder, CONCEPTS §11). */
public class PrintHookEntry {
    /** Only null-tested before a dead store (NativeHandle, ScoreComparator; CONCEPTS §11). */
    public static PrintHookEntry getHook() {
        return null;
    }
}
