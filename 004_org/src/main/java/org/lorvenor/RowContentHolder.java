/*
 * Creates one untracked composable row lambda at class initialization, wrapping
 * StandaloneRowContent.instance under a fixed key. It is exposed through a public, replaceable
 * static field and through the getter on the single INSTANCE.
 */
package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class RowContentHolder {
    public static final RowContentHolder INSTANCE;
    public static Function3<RowScope, Composer, Integer, Unit> rowContent;

    public final Function3<RowScope, Composer, Integer, Unit> getRowContent() {
        return rowContent;
    }

    static {
        INSTANCE = new RowContentHolder();
        rowContent = (Function3) ComposableLambdaKt.composableLambdaInstance(-1896546582, false, StandaloneRowContent.instance);
    }
}
