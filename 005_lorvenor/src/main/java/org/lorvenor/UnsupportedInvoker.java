/*
 * A single shared Function0 whose invoke calls fail, which throws UnsupportedOperationException,
 * so any caller that runs it gets that exception instead of a value. The exception message is
 * built once in the static initializer, which transforms a character array and interns the result.
 */
package org.lorvenor;

import kotlin.jvm.functions.Function0;

final class UnsupportedInvoker implements Function0<Void> {
   public static final UnsupportedInvoker instance = new UnsupportedInvoker();
   private static final String message;

   public final Void fail() {
      throw new UnsupportedOperationException(message);
   }

   public Void invoke() {
      return this.fail();
   }

   static {
      char[] buf = "".toCharArray();
      short key = 107;

      for(int index = 0; index < buf.length; ++index) {
         // The masks repeat every seven characters: index 9 gives offset 2 and mask 78, and index
         // 14 gives offset 0 and mask 1.
         int offset = index % 7;
         int mask;
         switch (offset) {
            case 0:
               mask = 1;
               break;
            case 1:
               mask = 6;
               break;
            case 2:
               mask = 78;
               break;
            case 3:
               mask = 126;
               break;
            case 4:
               mask = 101;
               break;
            case 5:
               mask = 93;
               break;
            default:
               mask = 48;
         }

         char ch = buf[index];
         // Applying this same XOR with key and mask to the character a second time restores the
         // original character.
         buf[index] = (char)(ch ^ key ^ mask);
      }

      message = new String(buf).intern();
   }
}
