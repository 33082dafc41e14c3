package org.lorvenor;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.outlined.ExpandLessKt;
import androidx.compose.material.icons.outlined.ExpandMoreKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.graphics.Color;

import core.Guard;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class ExpandIconLambda implements Function2 {

  final MutableState<Boolean> expanded;

  ExpandIconLambda(MutableState<Boolean> expanded) {
    this.expanded = expanded;
  }

  public final void drawExpandIcon(Composer composer, int changed) {
    Guard[] guards = Theme.getGuards();
    int dirty = changed & 0xb;
    if (guards != null) {
      if ((dirty == 2) && composer.getSkipping()) {
        composer.skipToGroupEnd();
        return;
      }
      dirty = CollapsibleSection.isExpanded(expanded) ? 1 : 0;
    }
    if (dirty != 0) {
      composer.startReplaceableGroup(-2144055143);
      JavaCompose.Icon(ExpandLessKt.getExpandLess(Icons.Outlined.INSTANCE), "", null, JavaCompose.white(), composer, 0xC30, 4);
      composer.endReplaceableGroup();
      if (guards != null) {
        return;
      }
    }
    composer.startReplaceableGroup(-2143923207);
    JavaCompose.Icon(ExpandMoreKt.getExpandMore(Icons.Outlined.INSTANCE), "", null, JavaCompose.white(), composer, 0xC30, 4);
    composer.endReplaceableGroup();
    if (guards == null) {
      composer.skipToGroupEnd();
    }
  }

  @Override
  public Object invoke(Object composer, Object changed) {
    this.drawExpandIcon(((Composer)composer), ((Number)changed).intValue());
    return Unit.INSTANCE;
  }
}
