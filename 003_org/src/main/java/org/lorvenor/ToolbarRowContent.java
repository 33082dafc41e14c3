/*
 * Exposes a RowScope composable lambda wrapping ToolbarRowLambda.INSTANCE, created once at class
 * load and returned by getRowContent.
 */
package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ToolbarRowContent {
    public static final ToolbarRowContent INSTANCE = new ToolbarRowContent();

    /**
     * The field is not final, so getRowContent returns whichever lambda is currently assigned.
     */
    public static Function3<RowScope, Composer, Integer, Unit> rowContent =
            (Function3) ComposableLambdaKt.composableLambdaInstance(-1286651099, false, ToolbarRowLambda.INSTANCE);

    public final Function3<RowScope, Composer, Integer, Unit> getRowContent() {
        return rowContent;
    }
}
