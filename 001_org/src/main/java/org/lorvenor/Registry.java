package org.lorvenor;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Registry {

    public static final Registry instance = new Registry();
    private static final Map<Integer, Callback> handlers = new LinkedHashMap<>();
    private static final Map<Integer, Listener> states = new LinkedHashMap<>();
    public static final int CAPACITY = 8;

    private Registry() {
    }

    public final Map<Integer, Callback> getHandlers() {
        return handlers;
    }

    public final Map<Integer, Listener> getStates() {
        return states;
    }

    // 004 ValueComparator's flag-holder store: written only while a frame is active.
    private static Flags.Frame[] frames;

    public static Flags.Frame[] snapshot() {
        return frames;
    }

    public static void store(Flags.Frame[] value) {
        frames = value;
    }
}
