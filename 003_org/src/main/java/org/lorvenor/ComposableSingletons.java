package org.lorvenor;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons {
    public static Function2<Composer, Integer, Unit> composableLambda;

    public static final ComposableSingletons INSTANCE = new ComposableSingletons();

    static {
        composableLambda = (Function2) ComposableLambdaKt.composableLambdaInstance(
                1735290208, false,
                LaunchIconLambda.INSTANCE
        );
    }

    public final Function2<Composer, Integer, Unit> getComposableLambda() {
        return composableLambda;
    }

}
