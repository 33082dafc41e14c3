/*
 * Builds three composable lambdas once, when the class loads. Each wraps a shared body instance
 * under a fixed key with tracking turned off. A singleton exposes them through getters, so every
 * caller receives the same instances for the empty state, the row icons and the lazy list items.
 */
package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposableLambdas {
    public static final ComposableLambdas INSTANCE = new ComposableLambdas();
    /**
     * The fields are static and non-final, and each getter reads them at call time, so any
     * reassignment is seen by later callers.
     */
    public static Function2<Composer, Integer, Unit> emptyStateLambda = (Function2) ComposableLambdaKt.composableLambdaInstance(-1936214351, false, TextComposable.instance);
    public static Function3<RowScope, Composer, Integer, Unit> rowLambda = (Function3) ComposableLambdaKt.composableLambdaInstance(1036319088, false, RowIcons.INSTANCE);
    public static Function3<LazyItemScope, Composer, Integer, Unit> lazyItemLambda = (Function3) ComposableLambdaKt.composableLambdaInstance(1309210682, false, LazyItemLambdas.INSTANCE);

    public final Function2<Composer, Integer, Unit> getEmptyStateLambda() {
        return emptyStateLambda;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getRowLambda() {
        return rowLambda;
    }

    public final Function3<LazyItemScope, Composer, Integer, Unit> getLazyItemLambda() {
        return lazyItemLambda;
    }
}
