package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposeLambdas {
    public static final ComposeLambdas INSTANCE = new ComposeLambdas();

    public static Function2<Composer, Integer, Unit> titleContent = (Function2) ComposableLambdaKt.composableLambdaInstance(-1936214351, false, TextComposable.instance);

    public static Function3<RowScope, Composer, Integer, Unit> rowContent = (Function3) ComposableLambdaKt.composableLambdaInstance(1036319088, false, RowIcons.INSTANCE);

    public static Function3<LazyItemScope, Composer, Integer, Unit> itemContent = (Function3) ComposableLambdaKt.composableLambdaInstance(1309210682, false, ItemContentHolder.instance);

    public final Function2<Composer, Integer, Unit> getTitleContent() {
        return titleContent;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getRowContent() {
        return rowContent;
    }

    public final Function3<LazyItemScope, Composer, Integer, Unit> getItemContent() {
        return itemContent;
    }
}
