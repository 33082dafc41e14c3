package org.lorvenor;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.LaunchKt;
import androidx.compose.runtime.Composer;

import core.Guard;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class LaunchIconLambda implements Function2 {

  public static final LaunchIconLambda INSTANCE = new LaunchIconLambda();

  public final void drawLaunchIcon(Composer composer, int changed) {
    Guard[] guards = Styles.getGuards();
    if ((guards != null) && (((changed & 0xb) != 2) || !composer.getSkipping())) {
      JavaCompose.Icon(LaunchKt.getLaunch(Icons.INSTANCE.getDefault()), null, null, 0L, composer, 0x30, 0xC);
      return;
    }
    composer.skipToGroupEnd();
  }

  @Override
  public Object invoke(Object composer, Object changed) {
    this.drawLaunchIcon(((Composer)composer), ((Number)changed).intValue());
    return Unit.INSTANCE;
  }

}
