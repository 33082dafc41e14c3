/*
 * Two static builders turn fixed int arrays into short strings, one character per element. One
 * uses XOR with a key; the other subtracts an offset and divides by a key. Each first reads
 * StringSource.tokens(). When that is non-null, the loop breaks before adding anything, and the
 * result is the empty string.
 */
package org.lorvenor;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class TextBuilder {
    public static final String buildFirstText() {
        int key = 243;
        int[] encodedData = new int[]{160, 138, 128, 135, 150, 158};
        String[] secret = StringSource.tokens();
        Collection<Character> decoded = new ArrayList<>(encodedData.length);

        for (int value : encodedData) {
            if (secret != null) {
                break;
            }
            // Each element is XORed with 243 and narrowed to a char.
            decoded.add((char) (value ^ key));
        }

        char[] chars = CollectionsKt.toCharArray(decoded);
        return new String(chars);
    }

    public static final String buildSecondText() {
        int key = 13;
        String[] secret = StringSource.tokens();
        int offset = 85;
        int[] encodedData = new int[]{1489, 1528, 1346, 1385};
        Collection<Character> decoded = new ArrayList<>(encodedData.length);

        for (int value : encodedData) {
            if (secret != null) {
                break;
            }
            // The division is integer division, so each element gives the truncated quotient of
            // (value - 85) / 13 as its char code.
            decoded.add((char) ((value - offset) / key));
        }

        char[] chars = CollectionsKt.toCharArray(decoded);
        return new String(chars);
    }
}
