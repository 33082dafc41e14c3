package org.lorvenor;

import common.FlagHolder;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ScoreComparator<T> implements Comparator {
    final Scorer owner;

    public ScoreComparator(Scorer scorer) {
        this.owner = scorer;
    }

    @Override
    public final int compare(Object item, Object other) {
        FlagHolder[] hooks = HookRegistry.getHooks();
        int primaryComparison = ComparisonsKt.compareValues(
                ((Scored) item).score(this.owner),
                ((Scored) other).score(this.owner)
        );

        FlagHolder singleHook = FlagHolder.getHook();
        if (singleHook != null) {
            HookRegistry.setHooks(new FlagHolder[2]);
        }

        return primaryComparison;
    }
}
