package org.lorvenor;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class TextDecoder {
    /**
     * Builds a string by XOR-ing each table entry with 243, one char per entry.
     */
    public static final String decodeXorText() {
        String config = PayloadConfig.getKey();
        int i = 243;
        int[] iArr = {160, 138, 128, 135, 150, 158};
        // Sized to the table, which gives the full length when the key is unset.
        Collection arrayList = new ArrayList(iArr.length);
        int i4 = 0;
        while (i4 < iArr.length) {
            int i5 = iArr[i4];
            // a set key stops decoding before the first character
            if (config != null) {
                break;
            }
            arrayList.add((char) (i5 ^ i));
            i4++;
        }
        // Returns an empty string when a key is set.
        return new String(CollectionsKt.toCharArray(arrayList));
    }

    /**
     * Builds a string with each char equal to (entry - 85) / 13, using integer division.
     */
    public static final String decodeOffsetText() {
        int[] iArr = {1489, 1528, 1346, 1385};
        int i = 85;
        int i2 = 13;
        String config = PayloadConfig.getKey();
        Collection arrayList = new ArrayList(iArr.length);
        int i3 = 0;
        while (i3 < iArr.length) {
            int value = iArr[i3];
            // a set key stops decoding before the first character
            if (config != null) {
                break;
            }
            // Integer division drops any remainder, so the table must hold exact multiples after
            // subtracting 85.
            arrayList.add((char) ((value - i) / i2));
            i3++;
        }
        return new String(CollectionsKt.toCharArray(arrayList));
    }
}
