package org.lorvenor;

public final class PlatformOrdinals {
    public static final int[] platformIndex;
    public static final int[] threadStateIndex;

    static {
        int[] platforms = new int[Platform.values().length];
        try {
            platforms[Platform.Windows.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            platforms[Platform.MacOs.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        platformIndex = platforms;
        int[] states = new int[Thread.State.values().length];
        try {
            states[Thread.State.BLOCKED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            states[Thread.State.WAITING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            states[Thread.State.TIMED_WAITING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        threadStateIndex = states;
    }
}
