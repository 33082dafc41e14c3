package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** Holder of the row lambda with key -1896546582 (as {@link RowIconSlot} and {@link RowContentHolder}); its body is {@link ComposableBodies#bodyLambda}. */
public final class RowIconComposables {

  public static final RowIconComposables INSTANCE = new RowIconComposables();

  public static Function3<RowScope, Composer, Integer, Unit> rowContent = (Function3) ComposableLambdaKt.composableLambdaInstance(
      -1896546582,
      false,
      ComposableBodies.bodyLambda
  );

  public final Function3<RowScope, Composer, Integer, Unit> getRowContent() {
    return rowContent;
  }

}
