package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import common.FlagHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ToolbarSlots {
    public static final ToolbarSlots INSTANCE = new ToolbarSlots();

    public static Function3<RowScope, Composer, Integer, Unit> headerContent = (Function3) ComposableLambdaKt.composableLambdaInstance(625354008, false, HeaderContentHolder.instance);

    public static Function2<Composer, Integer, Unit> footerContent = (Function2) ComposableLambdaKt.composableLambdaInstance(-1367159463, false, TitleText.instance);

    private static FlagHolder[] slots = null;

    public final Function3<RowScope, Composer, Integer, Unit> getHeaderContent() {
        return headerContent;
    }

    public final Function2<Composer, Integer, Unit> getFooterContent() {
        return footerContent;
    }

    public static void setSlots(FlagHolder[] flagHolders) {
        slots = flagHolders;
    }

    public static FlagHolder[] getSlots() {
        return slots;
    }
}
