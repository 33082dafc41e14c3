package org.lorvenor;

import androidx.compose.material.TextKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class TextComposable implements Function2 {
   public static final TextComposable instance;
   private static final String text;

   public final void render(Composer composer, int changed) {
      String status = Checker.check();
      // Without a status the group is always skipped
      if (status == null) {
         composer.skipToGroupEnd();
         return;
      }

      // Draw the text unless nothing changed and the composer may skip
      if ((changed & 0xb) != 2 || !composer.getSkipping()) {
         JavaCompose.Text(text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
         return;
      }

      composer.skipToGroupEnd();
   }

   @Override
   public Object invoke(Object composer, Object changed) {
      this.render((Composer)composer, ((Number)changed).intValue());
      return Unit.INSTANCE;
   }

   static {
      text = "".intern();
      instance = new TextComposable();
   }
}
