package common;

/** Element type of the hook arrays {@link org.lorvenor.PaintSource} and ToolbarSlots hold (a flag holder, CONCEPTS §11); TitleText reads the latter as iii's. */
public class PrintHookEntry extends iii.PrintHookEntry {
    /** Only null-tested before a dead store (NativeHandle, ScoreComparator; CONCEPTS §11). */
    public static PrintHookEntry getHook() {
        return null;
    }
}
