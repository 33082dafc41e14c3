/*
 * Holds two Compose composable lambdas, built once in the static initializer around the RowContent
 * and ButtonContent singletons, and a static label that starts as null. The instance getters read
 * the same public static fields, so reassigning either field changes what every getter returns for
 * all callers.
 */
package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class HeaderRowLambdas {
    public static Function3<RowScope, Composer, Integer, Unit> rowLambda;
    public static Function2<Composer, Integer, Unit> contentLambda;

    private static String label;

    public static final HeaderRowLambdas INSTANCE = new HeaderRowLambdas();

    static {
        // Each lambda gets a fixed integer key and a tracking flag of false, so the wrapped
        // content is created once per class load and shared.
        rowLambda = (Function3) ComposableLambdaKt.composableLambdaInstance(
                625354008, false,
                RowContent.INSTANCE);
        contentLambda = (Function2) ComposableLambdaKt.composableLambdaInstance(
                -1367159463,
                false,
                ButtonContent.INSTANCE);
        // The label is set through the setter, which leaves it null until some caller sets it.
        setLabel(null);
    }

    public final Function3<RowScope, Composer, Integer, Unit> getRowLambda() {
        return rowLambda;
    }

    public final Function2<Composer, Integer, Unit> getContentLambda() {
        return contentLambda;
    }

    public static void setLabel(String value) {
        label = value;
    }

    public static String getLabel() {
        return label;
    }
}
