package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class RowIconSlot {
    public static final RowIconSlot INSTANCE = new RowIconSlot();
    public static Function3<RowScope, Composer, Integer, Unit> content;

    public final Function3<RowScope, Composer, Integer, Unit> getContent() {
        return content;
    }

    // Initialize the static field with the lambda
    static {
        content = (Function3) ComposableLambdaKt.composableLambdaInstance(
                -1896546582, false, RowIconLambda.BODY
        );
    }
}
