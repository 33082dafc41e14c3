/*
 * Builds two Compose composable lambdas once, at class initialization: row content wrapping
 * LabelRowContent.instance and plain content wrapping LabelComposable.INSTANCE. The first argument
 * to composableLambdaInstance is the fixed key Compose uses to identify each lambda, and false
 * marks it untracked. The fields are public and not final, so other code can replace what the
 * getters return. A one-element string array is also stored.
 */
package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposeLambdaHolder {
    public static final ComposeLambdaHolder instance;
    public static Function3<RowScope, Composer, Integer, Unit> rowContent;
    public static Function2<Composer, Integer, Unit> simpleContent;
    private static String[] strings;

    public final Function3<RowScope, Composer, Integer, Unit> getRowContent() {
        return rowContent;
    }

    public final Function2<Composer, Integer, Unit> getSimpleContent() {
        return simpleContent;
    }

    public static void setStrings(String[] newStrings) {
        strings = newStrings;
    }

    public static String[] getStrings() {
        return strings;
    }

    static {
        String[] newStrings = new String[1];
        instance = new ComposeLambdaHolder();
        // The casts narrow each lambda to the arity its block takes: three arguments, including
        // RowScope, for row content and two for plain content.
        rowContent = (Function3) ComposableLambdaKt.composableLambdaInstance(625354008, false, LabelRowContent.instance);
        simpleContent = (Function2) ComposableLambdaKt.composableLambdaInstance(-1367159463, false, LabelComposable.INSTANCE);
        setStrings(newStrings);
    }
}
