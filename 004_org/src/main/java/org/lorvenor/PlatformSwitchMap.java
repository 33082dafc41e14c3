package org.lorvenor;

/**
 * Switch tables for the OS and for Thread.State.
 */
public final class PlatformSwitchMap {
    public static final int[] platformOrdinals;
    public static final int[] threadStateOrdinals;

    static {
        // Operating systems other than Windows and MacOs stay 0, which falls to the default.
        int[] iArr = new int[OperatingSystem.values().length];
        try {
            iArr[OperatingSystem.Windows.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[OperatingSystem.MacOs.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        platformOrdinals = iArr;
        // Only blocked and waiting states get labels. NEW, RUNNABLE and TERMINATED map to 0.
        int[] iArr2 = new int[Thread.State.values().length];
        try {
            iArr2[Thread.State.BLOCKED.ordinal()] = 1;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            iArr2[Thread.State.WAITING.ordinal()] = 2;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            iArr2[Thread.State.TIMED_WAITING.ordinal()] = 3;
        } catch (NoSuchFieldError unused5) {
        }
        threadStateOrdinals = iArr2;
    }
}
