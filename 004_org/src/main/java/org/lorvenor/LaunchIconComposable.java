/*
 * Draws the default Material Launch icon as a Compose lambda that takes a Composer and change
 * flags. invoke unboxes its arguments and hands them to renderIcon. renderIcon emits the icon only
 * when BaseTreeRenderer returns frames and the composer is not being asked to skip; otherwise it
 * calls skipToGroupEnd.
 */
package org.lorvenor;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.LaunchKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class LaunchIconComposable implements Function2 {
   public static final LaunchIconComposable instance;

   public final void renderIcon(Composer composer, int changed) {
      Flags.Frame[] frames = BaseTreeRenderer.getFrames();

      try {
         Composer target;
         // Breaking out of this label, or finding frames null, both fall through to the
         // skipToGroupEnd call below.
         skip: {
            if (frames != null) {
               // Only skip when nothing changed and the composer allows skipping
               if ((changed & 11) == 2) {
                  try {
                     // For example, changed = 2 gives (2 & 11) == 2, so a skipping composer breaks
                     // out here.
                     if (frames == null || composer.getSkipping()) {
                        break skip;
                     }
                  } catch (RuntimeException e) {
                     throw rethrow(e);
                  }
               }

               try {
                  JavaCompose.Icon(LaunchKt.getLaunch(Icons.INSTANCE.getDefault()), null, null, 0L, composer, 48, 12);
               } catch (RuntimeException e) {
                  throw rethrow(e);
               }

               // Returning here keeps skipToGroupEnd from running after the icon was emitted.
               return;
            }
         }

         try {
            target = composer;
         } catch (RuntimeException e) {
            throw rethrow(e);
         }

         target.skipToGroupEnd();
      } catch (RuntimeException e) {
         throw rethrow(e);
      }

   }

   @Override
   public Object invoke(Object composer, Object changed) {
      this.renderIcon((Composer)composer, ((Number)changed).intValue());
      return Unit.INSTANCE;
   }

   private static RuntimeException rethrow(RuntimeException e) {
      return e;
   }

   static {
      instance = new LaunchIconComposable();
   }
}
