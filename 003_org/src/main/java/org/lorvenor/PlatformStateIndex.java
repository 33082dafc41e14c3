/*
 * Holds two ordinal-to-case tables, one for OperatingSystem and one for Thread.State. Each gives
 * its listed constants numbers counting up from 1 and leaves every other constant at 0.
 */
package org.lorvenor;

public final class PlatformStateIndex {
    public static final int[] OS_ORDINALS;
    static {
        int[] imap = new int[OperatingSystem.values().length];
        try { imap[OperatingSystem.Windows.ordinal()] = 1; } catch (NoSuchFieldError ex) { }
        try { imap[OperatingSystem.MacOs.ordinal()] = 2; } catch (NoSuchFieldError ex) { }
        OS_ORDINALS = imap;
    }
    public static final int[] THREAD_STATE_ORDINALS;
    static {
        int[] imap = new int[Thread.State.values().length];
        // NEW, RUNNABLE and TERMINATED are not listed, so their slots stay 0, while WAITING, for
        // example, maps to 2.
        try { imap[Thread.State.BLOCKED.ordinal()] = 1; } catch (NoSuchFieldError ex) { }
        try { imap[Thread.State.WAITING.ordinal()] = 2; } catch (NoSuchFieldError ex) { }
        try { imap[Thread.State.TIMED_WAITING.ordinal()] = 3; } catch (NoSuchFieldError ex) { }
        THREAD_STATE_ORDINALS = imap;
    }
}
