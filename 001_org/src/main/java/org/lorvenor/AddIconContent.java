package org.lorvenor;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.AddKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.Color;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class AddIconContent implements Function2<Composer, Integer, Unit> {

    public static final AddIconContent instance = new AddIconContent();

    AddIconContent() {
    }

   public final void content(Composer composer, int dirty) {
      int state = RenderState.current();

      // With the state flag cleared the group is skipped without drawing.
      if (state == 0) {
         composer.skipToGroupEnd();
         return;
      }

      if ((dirty & 11) == 2 && composer.getSkipping()) {
         composer.skipToGroupEnd();
         return;
      }

      IconKt.Icon_ww6aTOc(AddKt.getAdd(Icons.Filled.INSTANCE), "", null, Color.Companion.getWhite_0d7_KjU(), composer, 3120, 4);
   }

    @Override
    public Object invoke(Object composer, Object changed) {
        content((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
