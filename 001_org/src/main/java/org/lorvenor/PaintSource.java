package org.lorvenor;

import common.PrintHookEntry;

/** Flag holder that {@link CurveEasing} tests (CONCEPTS §11): non-null gives the working path. */
public final class PaintSource {
    private static PrintHookEntry[] hooks = new PrintHookEntry[0];

    public static PrintHookEntry[] getHooks() {
        return hooks;
    }
}
