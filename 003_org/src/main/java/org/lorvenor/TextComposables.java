package org.lorvenor;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class TextComposables {

  public static final TextComposables INSTANCE = new TextComposables();

  public static Function2<Composer, Integer, Unit> titleLambda = (Function2) ComposableLambdaKt.composableLambdaInstance(
      -1789245966,
      false,
      TitleComposables.titleLambda
  );

  public static Function2<Composer, Integer, Unit> subtitleLambda = (Function2) ComposableLambdaKt.composableLambdaInstance(
      702862637,
      false,
      AddIconContent.INSTANCE
  );

  public static Function3<RowScope, Composer, Integer, Unit> rowLambda = (Function3) ComposableLambdaKt.composableLambdaInstance(
      -1612757132,
      false,
      ActionRowComposables.actionRowLambda
  );

  public final Function2<Composer, Integer, Unit> getTitleLambda() {
    return titleLambda;
  }

  public final Function2<Composer, Integer, Unit> getSubtitleLambda() {
    return subtitleLambda;
  }

  public final Function3<RowScope, Composer, Integer, Unit> getRowLambda() {
    return rowLambda;
  }

}
