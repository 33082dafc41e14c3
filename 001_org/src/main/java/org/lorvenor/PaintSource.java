package org.lorvenor;

import common.FlagHolder;

/** Flag holder that {@link CurveEasing} tests: non-null gives the working path. */
public final class PaintSource {
    private static FlagHolder[] hooks = new FlagHolder[0];

    public static FlagHolder[] getHooks() {
        return hooks;
    }
}
