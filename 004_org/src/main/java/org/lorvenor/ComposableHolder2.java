package org.lorvenor;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableHolder2 {
    public static final ComposableHolder2 INSTANCE = new ComposableHolder2();

    public static Function2<Composer, Integer, Unit> composable = (Function2) ComposableLambdaKt.composableLambdaInstance(1735290208, false, LaunchIconComposable.INSTANCE);

    public final Function2<Composer, Integer, Unit> getComposable() {
        return composable;
    }
}
