package org.lorvenor;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LaunchIconHolder {
    public static final LaunchIconHolder INSTANCE = new LaunchIconHolder();

    public static Function2<Composer, Integer, Unit> composable = (Function2) ComposableLambdaKt.composableLambdaInstance(1735290208, false, LaunchIconComposable.instance);

    public final Function2<Composer, Integer, Unit> getComposable() {
        return composable;
    }
}
