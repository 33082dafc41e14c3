package org.lorvenor;

/**
 * Maps ScriptMode ordinals to switch labels.
 */
public final class ModeSwitchMap {
    public static final int[] ordinalMap;

    static {
        // Modes not listed stay 0, which falls to the switch default.
        int[] iArr = new int[ScriptMode.values().length];
        // Each catch lets the class still load if that constant is missing.
        try {
            iArr[ScriptMode.ChickenKiller.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[ScriptMode.PowerMiner.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[ScriptMode.PerformanceTester.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        ordinalMap = iArr;
    }
}
