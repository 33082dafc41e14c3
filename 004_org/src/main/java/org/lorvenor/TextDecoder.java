/*
 * Builds two short strings at run time from integer tables, each code giving one char. The first
 * method XORs each code with a constant; the second subtracts an offset and divides. Both read
 * PayloadConfig.getKey() first; when it is non-null, the loop stops before adding any character
 * and the returned string has no characters.
 */
package org.lorvenor;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class TextDecoder {
    public static final String decodeXorText() {
        String config = PayloadConfig.getKey();
        int xorKey = 243;
        int[] codes = {160, 138, 128, 135, 150, 158};
        Collection arrayList = new ArrayList(codes.length);
        int index = 0;
        while (index < codes.length) {
            int code = codes[index];
            // a set key stops decoding before the first character
            if (config != null) {
                break;
            }
            // The char cast keeps only the low 16 bits of the XOR result.
            arrayList.add((char) (code ^ xorKey));
            index++;
        }
        return new String(CollectionsKt.toCharArray(arrayList));
    }

    public static final String decodeOffsetText() {
        int[] codes = {1489, 1528, 1346, 1385};
        int offset = 85;
        int divisor = 13;
        String config = PayloadConfig.getKey();
        Collection arrayList = new ArrayList(codes.length);
        int index = 0;
        while (index < codes.length) {
            int value = codes[index];
            // a set key stops decoding before the first character
            if (config != null) {
                break;
            }
            // Integer division drops any remainder left after the offset is subtracted, before the
            // char cast.
            arrayList.add((char) ((value - offset) / divisor));
            index++;
        }
        return new String(CollectionsKt.toCharArray(arrayList));
    }
}
