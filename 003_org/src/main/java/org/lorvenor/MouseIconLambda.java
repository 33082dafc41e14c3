package org.lorvenor;

import org.lorvenor.ScriptRows.ListItem;
import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.outlined.MouseKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.ImageVector;

import core.Guard;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class MouseIconLambda implements Function2 {

  final SnapshotStateList<ListItem> items;
  final MutableState<Integer> selectedIndex;

  MouseIconLambda(SnapshotStateList<ListItem> items, MutableState<Integer> selectedIndex) {
    this.items = items;
    this.selectedIndex = selectedIndex;
  }

  public final void drawMouseIcon(Composer composer, int changed) {
    Guard[] guards = Theme.getGuards();
    int dirty = changed & 0xb;
    boolean skip;
    if (guards != null) {
      skip = (dirty == 2) && composer.getSkipping();
    } else {
      skip = dirty != 0;
    }
    if (!skip) {
      ImageVector mouse = MouseKt.getMouse(Icons.Outlined.INSTANCE);
      boolean notEmpty = items.isEmpty();
      if (guards != null) {
        notEmpty = !notEmpty;
      }
      // White while the selected item is marked as selected, gray otherwise
      long tint = (notEmpty && items.get(selectedIndex.getValue().intValue()).getSelection().getSelected().getValue())
          ? JavaCompose.white()
          : JavaCompose.gray();
      JavaCompose.Icon(
          mouse,
          "",
          null,
          tint,
          composer,
          0x30,
          4
      );
      if (guards != null) {
        return;
      }
    }
    composer.skipToGroupEnd();
  }

  @Override
  public Object invoke(Object composer, Object changed) {
    this.drawMouseIcon(((Composer)composer), ((Number)changed).intValue());
    return Unit.INSTANCE;
  }

}
