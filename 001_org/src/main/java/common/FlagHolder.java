package common;

/** Element type of the hook arrays {@link org.lorvenor.PaintSource} and ToolbarSlots hold (a flag holder); TitleText reads the latter as iii's. */
public class FlagHolder extends iii.FlagHolder {
    /** Only null-tested before a dead store (NativeHandle, ScoreComparator). */
    public static FlagHolder getHook() {
        return null;
    }
}
