package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ComposableSlots {
    public static final ComposableSlots INSTANCE = new ComposableSlots();

    public static Function3<RowScope, Composer, Integer, Unit> slotOne =
        (Function3) ComposableLambdaKt.composableLambdaInstance(1034423304, false, SlotOneContent.INSTANCE);
    public static Function3<RowScope, Composer, Integer, Unit> slotTwo =
        (Function3) ComposableLambdaKt.composableLambdaInstance(705065727, false, SlotTwoContent.INSTANCE);
    public static Function3<RowScope, Composer, Integer, Unit> slotThree =
        (Function3) ComposableLambdaKt.composableLambdaInstance(-1795716224, false, SlotThreeContent.INSTANCE);

    public final Function3<RowScope, Composer, Integer, Unit> getSlotOne() { return slotOne; }
    public final Function3<RowScope, Composer, Integer, Unit> getSlotTwo() { return slotTwo; }
    public final Function3<RowScope, Composer, Integer, Unit> getSlotThree() { return slotThree; }
}
