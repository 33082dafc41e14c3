package org.lorvenor;

import androidx.compose.material.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.ImageVector;

import core.Guard;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class IconLambda implements Function2 {

  final ImageVector icon;

  IconLambda(ImageVector icon) {
    this.icon = icon;
  }

  public final void drawIcon(Composer composer, int changed) {
    Guard[] guards = Theme.getGuards();
    if ((guards != null) && (((changed & 0xb) != 2) || !composer.getSkipping())) {
      JavaCompose.Icon(icon, "", null, JavaCompose.white(), composer, 0xC30, 4);
      return;
    }
    composer.skipToGroupEnd();
  }

  @Override
  public Object invoke(Object composer, Object changed) {
    this.drawIcon(((Composer)composer), ((Number)changed).intValue());
    return Unit.INSTANCE;
  }

}
