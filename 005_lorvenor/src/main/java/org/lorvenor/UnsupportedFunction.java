/*
 * Supplies one shared Function0 whose invoke always throws UnsupportedOperationException with a
 * message built once in the static initialiser. The initialiser passes the char array through an
 * XOR loop, interns the result as errorMessage and then creates instance, so both are set before
 * any call.
 */
package org.lorvenor;

import kotlin.jvm.functions.Function0;

final class UnsupportedFunction implements Function0 {
    public static final UnsupportedFunction instance;
    private static final String errorMessage;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        char key = 108;
        // strings of at most one char are decoded before the first bounds check
        boolean decodeNext = length <= 1;
        if (length == 0) decodeNext = false;

        // Alternates between a bounds check and a decode step: each pass either XORs the char at
        // index and moves on, or stops once index reaches length.
        while (true) {
            if (decodeNext) {
                byte mask;
                // The mask repeats every seven positions of index while key stays fixed, so each
                // char is XORed with the key and one of seven masks.
                switch (index % 7) {
                    case 0:
                        mask = 105;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 117;
                        break;
                    default:
                        mask = 58;
                }

                chars[index] = (char) (chars[index] ^ key ^ mask);

                ++index;
                decodeNext = false;
                continue;
            }

            if (length <= index) {
                errorMessage = new String(chars).intern();
                instance = new UnsupportedFunction();
                break;
            }

            decodeNext = true;
        }
    }

    /**
     * Declared to return Void only so that invoke can return its call; it never returns normally.
     */
    public final Void fail() {
        throw new UnsupportedOperationException(errorMessage);
    }

    @Override
    public Object invoke() {
        return this.fail();
    }
}
