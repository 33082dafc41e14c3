package org.lorvenor;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons {

    public static final ComposableSingletons instance = new ComposableSingletons();
    public static Function2<Composer, Integer, Unit> iconLambda;

    public final Function2<Composer, Integer, Unit> getIconLambda() {
        return iconLambda;
    }

    static {
        iconLambda = (Function2) ComposableLambdaKt.composableLambdaInstance(1735290208, false, LaunchIconContent.instance);
    }
}
