/*
 * Gives ScriptMode's ChickenKiller, PowerMiner and PerformanceTester the case labels 1, 2 and 3 by
 * ordinal. Any other constant keeps 0, and a constant absent at run time is skipped through its
 * NoSuchFieldError catch.
 */
package org.lorvenor;

public final class ModeSwitchMap {
    public static final int[] ordinalMap;

    static {
        int[] caseLabels = new int[ScriptMode.values().length];
        try {
            caseLabels[ScriptMode.ChickenKiller.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseLabels[ScriptMode.PowerMiner.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            caseLabels[ScriptMode.PerformanceTester.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        ordinalMap = caseLabels;
    }
}
