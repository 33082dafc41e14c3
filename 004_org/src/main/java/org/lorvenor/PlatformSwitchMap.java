/*
 * Builds two ordinal-to-case tables once. platformOrdinals gives Windows label 1 and MacOs label 2
 * among the OperatingSystem constants. threadStateOrdinals gives BLOCKED, WAITING and
 * TIMED_WAITING labels 1, 2 and 3 among the Thread.State values. Other constants keep 0, and each
 * NoSuchFieldError catch skips a constant missing at run time.
 */
package org.lorvenor;

public final class PlatformSwitchMap {
    public static final int[] platformOrdinals;
    public static final int[] threadStateOrdinals;

    static {
        int[] caseLabels = new int[OperatingSystem.values().length];
        try {
            caseLabels[OperatingSystem.Windows.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseLabels[OperatingSystem.MacOs.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        platformOrdinals = caseLabels;
        int[] stateLabels = new int[Thread.State.values().length];
        try {
            stateLabels[Thread.State.BLOCKED.ordinal()] = 1;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            stateLabels[Thread.State.WAITING.ordinal()] = 2;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            stateLabels[Thread.State.TIMED_WAITING.ordinal()] = 3;
        } catch (NoSuchFieldError unused5) {
        }
        threadStateOrdinals = stateLabels;
    }
}
