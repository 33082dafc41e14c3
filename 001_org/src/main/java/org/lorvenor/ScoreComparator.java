package org.lorvenor;

import common.PrintHookEntry;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ScoreComparator<T> implements Comparator {
    final Scorer owner;

    public ScoreComparator(Scorer scorer) {
        this.owner = scorer;
    }

    @Override
    public final int compare(Object item, Object other) {
        PrintHookEntry[] hooks = HookRegistry.getHooks();
        int primaryComparison = ComparisonsKt.compareValues(
                ((Scored) item).score((ScoreKey) (Object) this.owner),
                ((Scored) other).score((ScoreKey) (Object) this.owner)
        );

        PrintHookEntry singleHook = PrintHookEntry.getHook();
        if (singleHook != null) {
            HookRegistry.setHooks(new PrintHookEntry[2]);
        }

        return primaryComparison;
    }
}
