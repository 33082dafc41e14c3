package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class RowComposables {
   public static Function3<RowScope, Composer, Integer, Unit> firstSlot;
   public static Function3<RowScope, Composer, Integer, Unit> secondSlot;
   public static Function3<RowScope, Composer, Integer, Unit> thirdSlot;
   public static final RowComposables instance;

   public final Function3<RowScope, Composer, Integer, Unit> getFirstSlot() {
      return firstSlot;
   }

   public final Function3<RowScope, Composer, Integer, Unit> getSecondSlot() {
      return secondSlot;
   }

   public final Function3<RowScope, Composer, Integer, Unit> getThirdSlot() {
      return thirdSlot;
   }

   static {
      instance = new RowComposables();
      firstSlot = (Function3)ComposableLambdaKt.composableLambdaInstance(1034423304, false, FirstSlotContent.instance);
      secondSlot = (Function3)ComposableLambdaKt.composableLambdaInstance(705065727, false, SecondSlotContent.instance);
      thirdSlot = (Function3)ComposableLambdaKt.composableLambdaInstance(-1795716224, false, ThirdSlotContent.instance);
   }
}
