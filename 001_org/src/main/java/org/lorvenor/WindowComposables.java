package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Holds composable lambdas created once when the class loads, shared by every caller.
 */
public final class WindowComposables {
    public static final WindowComposables instance = new WindowComposables();

    /**
     * Each integer key identifies its lambda's group in the composition, so keys must stay
     * distinct and unchanged. False marks the lambda untracked.
     */
    public static Function2<Composer, Integer, Unit> titleBarContent = (Function2) ComposableLambdaKt.composableLambdaInstance(-1789245966,
            false, TitleBarComposable.instance);
    public static Function2<Composer, Integer, Unit> footerContent = (Function2) ComposableLambdaKt.composableLambdaInstance(702862637,
            false, AddIconContent.instance);
    public static Function3<RowScope, Composer, Integer, Unit> rowContent = (Function3) ComposableLambdaKt.composableLambdaInstance(-1612757132,
            false, RowComposable.instance);

    public final Function2<Composer, Integer, Unit> getTitleBarContent() {
        return titleBarContent;
    }

    public final Function2<Composer, Integer, Unit> getFooterContent() {
        return footerContent;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getRowContent() {
        return rowContent;
    }
}
