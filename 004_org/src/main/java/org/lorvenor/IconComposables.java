package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Creates the three icon composables once, when the class loads.
 */
public final class IconComposables {
    public static final IconComposables INSTANCE = new IconComposables();
    /**
     * Public and non-final, so reassigning one changes what its getter returns.
     */
    public static Function2<Composer, Integer, Unit> contentPrimary;
    public static Function2<Composer, Integer, Unit> contentSecondary;
    public static Function3<RowScope, Composer, Integer, Unit> rowContent;

    public final Function2<Composer, Integer, Unit> getContentPrimary() {
        return contentPrimary;
    }

    public final Function2<Composer, Integer, Unit> getContentSecondary() {
        return contentSecondary;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getRowContent() {
        return rowContent;
    }

    static {
        // Each lambda has its own constant key; tracked is false for all three.
        contentPrimary = (Function2) ComposableLambdaKt.composableLambdaInstance(-1789245966, false, CloseIcon.instance);
        // Wraps the shared AddIconContent singleton rather than a new instance.
        contentSecondary = (Function2) ComposableLambdaKt.composableLambdaInstance(702862637, false, AddIconContent.INSTANCE);
        rowContent = (Function3) ComposableLambdaKt.composableLambdaInstance(-1612757132, false, IconRowContent.instance);
    }
}
