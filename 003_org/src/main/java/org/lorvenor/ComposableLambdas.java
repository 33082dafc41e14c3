package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposableLambdas {

  public static final ComposableLambdas INSTANCE = new ComposableLambdas();

  public static Function2<Composer, Integer, Unit> headerLambda = (Function2) ComposableLambdaKt.composableLambdaInstance(
      -1936214351,
      false,
      TextContent.INSTANCE
  );

  public static Function3<RowScope, Composer, Integer, Unit> rowLambda = (Function3) ComposableLambdaKt.composableLambdaInstance(
      1036319088,
      false,
      RowItemComposables.rowItemLambda
  );

  public static Function3<LazyItemScope, Composer, Integer, Unit> itemLambda = (Function3) ComposableLambdaKt.composableLambdaInstance(
      1309210682,
      false,
      LazyItemComposables.lazyItemLambda
  );

  public final Function2<Composer, Integer, Unit> getHeaderLambda() {
    return headerLambda;
  }

  public final Function3<RowScope, Composer, Integer, Unit> getRowLambda() {
    return rowLambda;
  }

  public final Function3<LazyItemScope, Composer, Integer, Unit> getItemLambda() {
    return itemLambda;
  }

}
