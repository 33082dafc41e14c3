package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class RowSlotHolder {
   public static Function3<RowScope, Composer, Integer, Unit> slot;
   public static final RowSlotHolder instance;

   public final Function3<RowScope, Composer, Integer, Unit> getSlot() {
      return slot;
   }

   static {
      instance = new RowSlotHolder();
      slot = (Function3)ComposableLambdaKt.composableLambdaInstance(-1286651099, false, SlotContent.instance);
   }
}
